/*
 * Builds the manual teeth-whitening panel. It puts four tabs (move, whiten, eraser, course) in
 * itemLayout, and onClick keeps one tab highlighted, turns its id into a mode code and passes it
 * to selectMode. selectMode switches the texture view between panning and brushing, queues the
 * matching renderer brush on the GL thread or shows the course dialog, and then logs the mode with
 * EventTracker. This constructor creates no texture view or renderer, so every GL step checks for
 * null first. brushState is shared with the queued whitening call.
 */
package com.cydelor.beautyedit.manual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.tracking.EventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.BaseGLTextureView;

/**
 * 手绘美牙
 */
public class TeethManualPanel extends ManualPanel {
    public TeethManualPanel(Context context, View root, Bitmap originBitmap) {
        super(context, root, originBitmap);

        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.adedit_color_textview);

        // Each tab gets weight 1, so the four tabs share the free space in the row equally.
        LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParam.weight = 1;

        Resources resource = context.getResources();

        final TextView tvMove = createTab(context, colorStateList, R.string.adedit_editbeauty_manualmove,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        tvMove.setId(R.id.editor_beauty_manual_move);

        TextView tvCourse = createTab(context, colorStateList, R.string.adedit_editbeauty_manualcourse,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        tvCourse.setId(R.id.editor_beauty_manual_course);

        final TextView mWhiteteeth = createTab(context, colorStateList, R.string.adedit_editbeauty_manualwhiteteeth,
                resource.getDrawable(R.drawable.adedit_edit_btn_teeth_white_select));
        mWhiteteeth.setId(R.id.editor_beauty_manual_whiteteeth);

        final TextView mEraser = createTab(context, colorStateList, R.string.adedit_editbeauty_manualeraser,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        mEraser.setId(R.id.editor_beauty_manual_eraser);

        // Tabs are shown in the order move, whiten, eraser, course; whitening is the default tab.
        itemLayout.addView(tvMove, wrapParam);
        itemLayout.addView(mWhiteteeth, wrapParam);
        itemLayout.addView(mEraser, wrapParam);
        itemLayout.addView(tvCourse, wrapParam);
        defaultView = mWhiteteeth;

        mWhiteteeth.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        mEraser.setOnClickListener(this);
        tvCourse.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The first click on any tab makes that tab the selection, so the id comparison below
        // fails for this first click.
        if (selectedView == null) {
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }
        if (selectedView != null && selectedView.getId() != viewId) {
            // The course tab shows the dialog without taking the highlight, and the return skips
            // the mode mapping, so the current working tab stays selected.
            if (viewId == R.id.editor_beauty_manual_course) {
                selectMode(64);
                return;
            } else {
                selectedView.setSelected(false);
                v.setSelected(true);
                selectedView = (TextView) v;
            }

        }

        // If the texture view is not yet available, the mode change is retried after 600 ms on
        // handler; if it is still null then, only the tracking event is sent.
        if (textureView == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectMode(modeForViewId(viewId));
                }
            }, 600);
        } else {
            selectMode(modeForViewId(viewId));
        }
    }

    /**
     * Turns a tab id into the mode code that selectMode switches on; 0 for an unknown id matches
     * no case, so it neither changes anything nor logs.
     */
    private int modeForViewId(int id) {
        if (id == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (id == R.id.editor_beauty_manual_whiteteeth) {
            return 8;
        } else if (id == R.id.editor_beauty_manual_eraser) {
            return 32;
        } else if (id == R.id.editor_beauty_manual_course) {
            return 64;
        } else {
            return 0;
        }
    }

    @Override
    public void selectMode(int previewMode) {
        // Asking for the mode already in currentMode returns at once, with no GL work and no
        // event.
        if (currentMode == previewMode) {
            return;
        }

        String label = null;
        switch (previewMode) {
            case 1:
                if (textureView != null)
                    textureView.setMoveFlag(true);
                label = "move_smooth";
                break;
            case 64:
                label = "course_whiteteeth";
                // The course opens as a centered dialog on activity rather than as a new activity,
                // and courseDialog keeps the reference.
                courseDialog = new CourseDialog(activity, Gravity.CENTER);
                courseDialog.show();
                break;
            case 8: {
                if (textureView != null) {
                    ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Runs on the GL thread and sets the whitening brush to paint.
                                // brushState is passed before it is set to 1, so only the first
                                // queued call sees its earlier value.
                                renderer.setBrushMode(BTType.TeethWhite, BSWork.Paint, 0, brushState);
                                brushState = 1;
                            }
                        }
                    });
                    // Clearing the move flag takes the view out of move mode while the whitening
                    // brush is in use.
                    textureView.setMoveFlag(false);
                }
                label = "teethwhite";
            }
            break;
            case 32:
                if (textureView != null) {
                    ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // The eraser uses no brush type and passes 0 in place of
                                // brushState, so brushState keeps its value.
                                renderer.setBrushMode(BTType.NONE, BSWork.Erase, 0, 0);
                            }
                        }
                    });
                    textureView.setMoveFlag(false);
                }
                label = "eraser_whiteteeth";
                break;
        }

        // Every handled case sets a label, so only unmatched mode codes reach this point with
        // nothing to log.
        if (!TextUtils.isEmpty(label)) {
            EventTracker.onEvent(mContext, "edit_beautymanual_mode_click", "mode", label);
        }
    }
}
