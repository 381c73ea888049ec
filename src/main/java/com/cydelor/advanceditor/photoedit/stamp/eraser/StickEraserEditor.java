/*
 * Controls the eraser panel. The tabs switch between erase and restore drawing, the seek bar sets
 * the stroke size, and cancel, confirm or back slide the panel away. show enables the engine's
 * eraser, forces erase mode, deselects stamps, sets the size to its midpoint and slides the panel
 * up. The end of the hide animation hides the view and, if the confirmed flag is not set, calls
 * applyEraserResult. It then turns stamp editing and the eraser off and notifies the listener. The
 * animating flag makes back presses be swallowed while a slide runs.
 */
package com.cydelor.advanceditor.photoedit.stamp.eraser;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.base.SimpleAnimationListener;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;

/**
 * 贴纸橡皮擦编辑器
 */

public class StickEraserEditor implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View view;
    private StampEditEngine engine;

    /**
     * These values are local to the panel; the engine gets only a boolean from setMode.
     */
    private static final int MODE_ERASE = 0;
    private static final int MODE_BRUSH = 1;

    private TextView eraseTab;
    private TextView brushTab;
    private SeekBar sizeBar;

    /**
     * Set by a click before hide() and read only when the hide animation ends.
     */
    private boolean confirmed = false;
    private boolean animating = false;
    private int mode;

    private OnHideListener hideListener;

    public StickEraserEditor(View view, StampEditEngine engine, OnHideListener hideListener) {
        this.view = view;
        this.engine = engine;
        this.hideListener = hideListener;
        eraseTab = (TextView) view.findViewById(R.id.tv_eraser);
        brushTab = (TextView) view.findViewById(R.id.tv_brush);
        sizeBar = (SeekBar) view.findViewById(R.id.sb_eraser_size);
        eraseTab.setOnClickListener(this);
        brushTab.setOnClickListener(this);
        view.findViewById(R.id.iv_erase_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_erase_confirm).setOnClickListener(this);
        sizeBar.setOnSeekBarChangeListener(this);
    }

    public void show() {
        engine.setEraserEnabled(true);
        // -1 matches neither mode, so setMode always updates the tabs and the engine, even if
        // erase was already chosen.
        this.mode = -1;
        setMode(MODE_ERASE);

        engine.deselectStamps();

        initSizeBar();

        // Slides in from the panel's own height down to its resting place; a from value above zero
        // marks this as the show animation.
        animatePanel(view.getHeight(), 0f);
    }

    private void hide() {
        // A to value above zero marks this as the hide animation, which triggers the teardown in
        // onAnimationEnd.
        animatePanel(0, view.getHeight());
    }

    private void initSizeBar() {
        sizeBar.setMax(100);
        sizeBar.setMinimumHeight(10);
        // Progress 50 and size 0.5 agree with the progress/100 mapping used in onProgressChanged.
        sizeBar.setProgress(50);
        engine.setEraserSize(0.5f);
    }

    private void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            if (mode == MODE_ERASE) {
                eraseTab.setSelected(true);
                brushTab.setSelected(false);
            }
            if (mode == MODE_BRUSH) {
                eraseTab.setSelected(false);
                brushTab.setSelected(true);
            }
            // Erase mode passes true, which selects the manager's brush paint. That paint adds to
            // the mask, which removes pixels. The other mode selects the eraser paint, which
            // clears the mask and brings pixels back.
            engine.setBrushMode(this.mode == MODE_ERASE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_erase_cancel) {

            confirmed = false;

            hide();

        } else if (v.getId() == R.id.iv_erase_confirm) {

            confirmed = true;

            hide();

        } else if (v.getId() == R.id.tv_eraser) {

            setMode(MODE_ERASE);
        } else if (v.getId() == R.id.tv_brush) {

            setMode(MODE_BRUSH);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..100 to 0..1, so 30 becomes 0.3. It also fires for setProgress calls
        // made from code.
        engine.setEraserSize(progress * 1.0f / 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Returns true when the press is consumed: during any animation, or when the visible panel is
     * dismissed as a cancel.
     */
    public boolean onBackPressed() {

        if (animating) {
            return true;
        }

        if (view.getVisibility() == View.VISIBLE) {

            confirmed = false;

            hide();

            return true;
        }

        return false;
    }


    private void animatePanel(float from, float to) {

        EditLog.info("StickEraserEditor", "from " + from + " to " + to);

        // Moves only along Y, over 300 ms.
        Animation anim = new TranslateAnimation(0, 0, from, to);
        anim.setDuration(300);
        view.startAnimation(anim);

        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (from > 0) {
                    view.setVisibility(View.VISIBLE);
                }

                animating = true;

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (to > 0) {

                    view.setVisibility(View.GONE);
                    // Only when the panel is closed without confirming is the layer reset to its
                    // pre-erase copy.
                    if (!confirmed) {
                        engine.applyEraserResult();
                    }

                    engine.setStampsEnabled(false);
                    // Must come after applyEraserResult, because disabling resets the manager and
                    // drops the copy that applyEraserResult reads.
                    engine.setEraserEnabled(false);

                    if (hideListener != null) {
                        hideListener.onHide();
                    }
                }


                // Cleared after both show and hide, so back presses work again once the slide
                // ends.
                animating = false;
            }
        });
    }

    public interface OnHideListener {
        void onHide();
    }
}
