/*
 * Builds the eye-brightening tab row on the ManualPanel base and turns tab clicks into brush modes
 * for the GL renderer. A click goes through onClick, which updates the selected tab, maps the tab
 * id to a mode value with toModeValue and hands it to selectMode. selectMode queues the brush
 * change onto the GL thread, switches move mode on the texture view and logs a tracking event. The
 * course tab opens a tutorial dialog without changing which tab is selected.
 */
package com.cydelor.beautyedit.manual;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.event.EventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.BaseGLTextureView;

/* 眼部优化界面 */
public class EyeManualPanel extends ManualPanel {

    public EyeManualPanel(Context context, View panellayout, Bitmap image) {
        super(context, panellayout, image);
        Resources resource = context.getResources();
        ColorStateList colorStateList = resource.getColorStateList(R.color.adedit_color_textview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on one shared params object makes the four tabs split the row width evenly.
        layoutParams.weight = 1.0f;

        TextView moveView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualmove, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        moveView.setId(R.id.editor_beauty_manual_move);

        TextView courseView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualcourse, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        courseView.setId(R.id.editor_beauty_manual_course);

        TextView brighteyeView = createTab(context, colorStateList, R.string.adedit_eye_bright, resource.getDrawable(R.drawable.adedit_edit_btn_eye_bright_select));
        brighteyeView.setId(R.id.editor_beauty_manual_brighteye);

        TextView eraserView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualeraser, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        eraserView.setId(R.id.editor_beauty_manual_eraser);

        // Row order is move, bright eye, eraser, course, which differs from the order the tabs
        // were created in.
        itemLayout.addView(moveView, layoutParams);
        itemLayout.addView(brighteyeView, layoutParams);
        itemLayout.addView(eraserView, layoutParams);
        itemLayout.addView(courseView, layoutParams);

        // ManualPanel.setActive(true) clicks this view, so bright eye is the first brush when the
        // panel opens.
        defaultView = brighteyeView; // 默认选中效果
        moveView.setOnClickListener(this);
        brighteyeView.setOnClickListener(this);
        eraserView.setOnClickListener(this);
        courseView.setOnClickListener(this);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // On the very first click there is no selection yet, so the clicked tab becomes selected
        // and the id check below is skipped.
        if (selectedView == null) {
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }

        if (selectedView != null && selectedView.getId() != id) {
            // The course tab only opens its dialog and returns early, so the brush tab stays
            // highlighted and no delayed call is posted.
            if (id == R.id.editor_beauty_manual_course) {

                selectMode(toModeValue(id));
                return;
            }

            selectedView.setSelected(false);
            v.setSelected(true);
            selectedView = (TextView) v;
        }

        // Before setImage has created the texture view, the mode change is retried once after 600
        // ms on the panel's handler; id is final so the Runnable can capture it.
        if (textureView == null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    selectMode(toModeValue(id));
                }
            }, 600);

        } else {
            selectMode(toModeValue(id));
        }
    }

    /**
     * Tab ids map to 1, 16, 32 and 64; any other id gives 0, which falls to the default branch in
     * selectMode and does nothing.
     */
    private int toModeValue(final int id) {

        int mode = 0;
        if (id == R.id.editor_beauty_manual_move) {
            mode = 1;

        } else if (id == R.id.editor_beauty_manual_brighteye) {
            mode = 16;

        } else if (id == R.id.editor_beauty_manual_eraser) {
            mode = 32;

        } else if (id == R.id.editor_beauty_manual_course) {
            mode = 64;
        }

        return mode;
    }

    @Override
    public void selectMode(int mode) {

        // Picking the mode already stored in currentMode does nothing, including no tracking
        // event.
        if (currentMode != mode) {
            String event = null;

            switch (mode) {
                case 1 :

                    if (textureView != null) {
                        // Move mode lets touches move the image instead of painting on it.
                        textureView.setMoveFlag(true);
                    }

                    event = "move_eyebright";
                    break;
                case 16 :

                    if (textureView != null) {
                        ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                            public void run() {
                                if (renderer != null) {
                                    // brushState is 0 on the first brush pick after setActive and
                                    // 1 afterwards, and the renderer gets that value as its last
                                    // argument.
                                    renderer.setBrush(BTType.Detail, BSWork.Paint, 0, brushState);
                                    brushState = 1;
                                }
                            }
                        });
                        textureView.setMoveFlag(false);
                    }

                    event = "brighteye";
                    break;
                case 32:

                    if (textureView != null) {
                        ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                            public void run() {
                                if (renderer != null) {
                                    // The eraser passes zeros for both trailing arguments and does
                                    // not touch brushState.
                                    renderer.setBrush(BTType.NONE, BSWork.Erase, 0, 0);
                                }
                            }
                        });
                        textureView.setMoveFlag(false);
                    }

                    event = "eraser_eyebright";
                    break;
                case 64:

                    event = "course_eyebright";
                    // Each course click creates a new dialog and stores it so onPause, onResume
                    // and onDestroy can reach it.
                    courseDialog = new CourseDialog(activity, 9);
                    courseDialog.show();
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(event)) {
                // Only branches that set event are tracked; mode 0 leaves it null and nothing is
                // logged.
                EventTracker.trackEvent(context, "edit_beautymanual_mode_click", "mode", event);
            }
        }
    }

}
