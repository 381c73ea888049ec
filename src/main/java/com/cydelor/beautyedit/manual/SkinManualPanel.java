/*
 * Builds the skin-smoothing tab row on the ManualPanel base and turns tab clicks into brush modes
 * for the GL renderer. onClick updates the selected tab, maps its id with toModeValue and passes
 * the mode to selectMode. selectMode queues a setBrush call onto the GL thread, switches move mode
 * on the texture view and logs a tracking event. The smooth and smoother tabs use the same smooth
 * brush and differ only in a level argument of 0 or 1. The course tab opens a tutorial dialog and
 * keeps the current tab selected.
 */
package com.cydelor.beautyedit.manual;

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

/**
 * 皮肤优化界面
 */
public class SkinManualPanel extends ManualPanel {

    public SkinManualPanel(Context context, View panellayout, Bitmap image) {
        super(context, panellayout, image);

        Resources resource = context.getResources();
        ColorStateList colorStateList = resource.getColorStateList(R.color.adedit_color_textview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on one shared params object makes the five tabs split the row width evenly.
        layoutParams.weight = 1.0f;

        TextView moveView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualmove, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        moveView.setId(R.id.editor_beauty_manual_move);

        TextView courseView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualcourse, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        courseView.setId(R.id.editor_beauty_manual_course);

        TextView smoothView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualsmooth, resource.getDrawable(R.drawable.adedit_edit_btn_skin_soft_select));
        smoothView.setId(R.id.editor_beauty_manual_smooth);

        TextView smootherView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualsmoother, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_smoother_selector));
        smootherView.setId(R.id.editor_beauty_manual_smoother);

        TextView eraserView = createTab(context, colorStateList, R.string.adedit_editbeauty_manualeraser, resource.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        eraserView.setId(R.id.editor_beauty_manual_eraser);

        // Row order is move, smooth, smoother, eraser, course.
        itemLayout.addView(moveView, layoutParams);
        itemLayout.addView(smoothView, layoutParams);
        itemLayout.addView(smootherView, layoutParams);
        itemLayout.addView(eraserView, layoutParams);
        itemLayout.addView(courseView, layoutParams);

        // ManualPanel.setActive(true) clicks this view, so plain smoothing is the starting brush.
        defaultView = smoothView; // 默认选中效果
        smoothView.setOnClickListener(this);
        smootherView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        eraserView.setOnClickListener(this);
        courseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // On the very first click the clicked tab becomes selected, and the id check below then
        // does not apply.
        if (selectedView == null) {
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }

        if (selectedView != null && selectedView.getId() != id) {
            // The course tab returns early, so the brush tab stays highlighted and no delayed call
            // is posted.
            if (id == R.id.editor_beauty_manual_course) {
                selectMode(toModeValue(id));
                return;
            }

            selectedView.setSelected(false);
            v.setSelected(true);
            selectedView = (TextView) v;
        }

        // If setImage has not yet built the texture view, the mode is applied once after 600 ms on
        // the panel's handler.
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
     * Ids map to 1, 2, 4, 32 and 64; an unknown id gives 0, which selectMode ignores.
     */
    private int toModeValue(final int id) {

        int mode = 0;
        if (id == R.id.editor_beauty_manual_move) {
            mode = 1;

        } else if (id == R.id.editor_beauty_manual_smooth) {
            mode = 2;

        } else if (id == R.id.editor_beauty_manual_smoother) {
            mode = 4;

        } else if (id == R.id.editor_beauty_manual_eraser) {
            mode = 32;

        } else if (id == R.id.editor_beauty_manual_course) {
            mode = 64;
        }

        return mode;
    }

    @Override
    public void selectMode(int mode) {

        // A mode equal to currentMode is skipped entirely, with no brush change and no event.
        if (currentMode != mode) {
            String event = null;

            switch (mode) {
                case 1 : // 移动图片

                    if (textureView != null) {
                        textureView.setMoveFlag(true);
                    }

                    // Logs the same label as the eye panel's move tab.
                    event = "move_eyebright";
                    break;
                case 2 : // 磨皮

                    if (textureView != null) {
                        ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                            public void run() {
                                if (renderer != null) {
                                    // The level argument 0 selects plain smoothing; brushState is
                                    // 0 on the first brush pick after setActive and 1 afterwards.
                                    renderer.setBrush(BTType.Smooth, BSWork.Paint, 0, brushState);
                                    brushState = 1;
                                }
                            }
                        });
                        textureView.setMoveFlag(false);
                    }

                    event = "smooth";
                    break;
                case 4: // 加强磨皮

                    if (textureView != null) {
                        ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                            public void run() {
                                if (renderer != null) {
                                    // The same smooth brush with level argument 1; this is the
                                    // only difference from mode 2.
                                    renderer.setBrush(BTType.Smooth, BSWork.Paint, 1, brushState);
                                    brushState = 1;
                                }
                            }
                        });
                        textureView.setMoveFlag(false);
                    }

                    event = "smoother";
                    break;
                case 32 : // 橡皮

                    if (textureView != null) {
                        ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                            public void run() {
                                if (renderer != null) {
                                    // The eraser passes zeros for both trailing arguments and
                                    // leaves brushState unchanged.
                                    renderer.setBrush(BTType.NONE, BSWork.Erase, 0, 0);
                                }
                            }
                        });
                        textureView.setMoveFlag(false);
                    }

                    event = "eraser_smooth";
                    break;
                case 64 : // 教程

                    // Unlike the eye panel, this branch sets no event, so opening the tutorial
                    // here is not tracked.
                    courseDialog = new CourseDialog(activity, 14);
                    courseDialog.show();
                    break;
                default:
                    break;
            }

            // Tracks every branch above that set an event label; the course and default branches
            // log nothing.
            if (!TextUtils.isEmpty(event)) {
                EventTracker.trackEvent(context, "edit_beautymanual_mode_click", "mode", event);
            }
        }
    }
}
