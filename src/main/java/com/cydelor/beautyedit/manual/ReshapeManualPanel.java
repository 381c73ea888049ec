/*
 * Builds the manual reshape panel. It puts four tabs (move, reshape, refine, course) in itemLayout
 * and adds a GL texture view that draws an editable copy of the source bitmap through
 * EffectRender. onClick keeps one tab highlighted, turns the tab id into a mode code with
 * modeForViewId and passes it to selectMode. selectMode switches the view between panning and
 * brushing, queues the brush setup on the GL thread or opens the course screen, and then logs the
 * choice with EventTracker. brushState is shared by the queued renderer calls and is set to 1
 * after each one.
 */
package com.cydelor.beautyedit.manual;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.tracking.EventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseReshapeActivity;
import com.cydelor.facetune.gles.BaseGLTextureView;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

/**
 * 手绘美型
 */
public class ReshapeManualPanel extends ManualPanel {
    public ReshapeManualPanel(Context context, View root, Bitmap originBitmap) {
        super(context, root, originBitmap);

        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.adedit_color_textview);

        // Each tab gets weight 1, so the four tabs split the free space in itemLayout equally.
        LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParam.weight = 1;

        Resources resource = context.getResources();

        final TextView tvMove = createTab(context, colorStateList, R.string.adedit_editbeauty_manualmove,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        tvMove.setId(R.id.editor_beauty_manual_move);

        TextView tvCourse = createTab(context, colorStateList, R.string.adedit_editbeauty_manualcourse,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        tvCourse.setId(R.id.editor_beauty_manual_course);

        final TextView tvReshape = createTab(context, colorStateList, R.string.adedit_edt_lbl_reshape_reshape,
                resource.getDrawable(R.drawable.adedit_edit_btn_reshape_select));
        tvReshape.setId(R.id.editor_beauty_manual_reshape);

        final TextView tvRefine = createTab(context, colorStateList, R.string.adedit_edt_lbl_reshape_refine,
                resource.getDrawable(R.drawable.adedit_editor_beauty_manual_refine_selector));
        tvRefine.setId(R.id.editor_beauty_manual_refine);

        // Tabs are shown in the order move, reshape, refine, course, which is not the order they
        // are created in; reshape is the default tab.
        itemLayout.addView(tvMove, wrapParam);
        itemLayout.addView(tvReshape, wrapParam);
        itemLayout.addView(tvRefine, wrapParam);
        itemLayout.addView(tvCourse, wrapParam);
        defaultView = tvReshape;

        tvMove.setOnClickListener(this);
        tvReshape.setOnClickListener(this);
        tvRefine.setOnClickListener(this);
        tvCourse.setOnClickListener(this);

        // The renderer gets its own mutable ARGB_8888 copy, so it works on those pixels rather
        // than on sourceBitmap.
        Bitmap bitmapBg = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();

        imageWidth = width;
        imageHeight = height;

        // The content is cleared first, so the texture view added next is the only child of
        // contentLayout.
        contentLayout.removeAllViews();

        textureView = new GLTextureViewImpl(mContext);
        contentLayout.addView(textureView, maskParams);
        renderer = new EffectRender(width, height, bitmapBg, mContext);

        // The view starts touchable and in move mode; the brush modes in selectMode clear the move
        // flag later.
        textureView.setIsCanTouch(true);
        textureView.setMoveFlag(true);
        textureView.setRenderer(renderer);
        textureView.setPicSize(width, height);
        textureView.setHandler(handler);
        setActive(true);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // When no tab is highlighted yet, the clicked tab becomes the selection, so the id
        // comparison below fails for this first click.
        if (selectedView == null) {
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }
        if (selectedView != null && selectedView.getId() != viewId) {
            // The course tab opens the tutorial without taking the highlight, so the previous
            // working tab stays selected; the return skips the mode mapping below.
            if (viewId == R.id.editor_beauty_manual_course) {
                selectMode(64);
                return;
            } else {
                selectedView.setSelected(false);
                v.setSelected(true);
                selectedView = (TextView) v;
            }
        }

        // If the texture view does not exist yet, the mode change is retried after 600 ms on
        // handler; if the view is still null then, selectMode skips the GL setup and only logs the
        // event.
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
     * Maps a tab id to the mode code that selectMode switches on; an unknown id returns 0, which
     * matches no case, so nothing changes and no event is sent.
     */
    private int modeForViewId(int viewId) {
        if (viewId == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (viewId == R.id.editor_beauty_manual_reshape) {
            return 128;
        } else if (viewId == R.id.editor_beauty_manual_refine) {
            return 256;
        } else if (viewId == R.id.editor_beauty_manual_course) {
            return 64;
        } else {
            return 0;
        }
    }

    @Override
    public void selectMode(int previewMode) {
        // A request for the mode already in currentMode returns at once, so it does no work and
        // logs nothing.
        if (currentMode == previewMode) {
            return;
        }

        String label = null;

        switch (previewMode) {
            case 1:
                if (textureView != null) textureView.setMoveFlag(true);
                label = "move_reshape";
                break;
            case 64:
                label = "course_reshape";
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext is a plain Context, and
                // starting an activity from a non-activity context requires it. The autoplay extra
                // carries courseShown, which is then cleared, so later launches do not autoplay
                // until the flag is set true again.
                Intent intent = new Intent(mContext, CourseReshapeActivity.class);
                intent.putExtra("autoplay", courseShown);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                courseShown = false;
                break;
            case 128: {
                if (textureView != null) {
                    ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Runs on the GL thread. The first argument is the reciprocal of
                                // the zoom scale (scale 2 gives 0.5), and 0 selects reshape.
                                // brushState is passed before it is set to 1, so only the first
                                // queued call sees its earlier value.
                                renderer.setReshapeMode(1f / textureView.getScale(), 0, brushState);
                                brushState = 1;
                            }
                        }
                    });
                    // Clearing the move flag takes the view out of move mode while the brush is
                    // active.
                    textureView.setMoveFlag(false);
                }
            }
            label = "reshape";
            break;
            case 256:
                if (textureView != null) {
                    ((BaseGLTextureView) textureView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                // Same setup as reshape, but mode 1 selects refine.
                                renderer.setReshapeMode(1f / textureView.getScale(), 1, brushState);
                                brushState = 1;
                            }
                        }
                    });
                    textureView.setMoveFlag(false);
                }
                label = "refine";
                break;
        }

        // Every handled case sets a label, so tracking is skipped only for mode codes that no case
        // matches.
        if (!TextUtils.isEmpty(label)) {
            EventTracker.onEvent(mContext, "edit_beautymanual_mode_click", "mode", label);
        }
    }
}
