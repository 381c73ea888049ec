/*
 * Hosts a beauty ManualPanel chosen by the mode and feeds its result into the editor's history.
 * The constructor adds an empty RelativeLayout with a fixed id to the overlay and fills the bottom
 * panel with the cancel/apply bar. It then builds the panel on the current edit bitmap. Apply asks
 * the panel to capture its bitmap and, back on the UI thread, makes that the engine's image and
 * result before confirming. Cancel goes through handleCancel, and detaching destroys the panel.
 */
package com.cydelor.advanceeditor.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.ResultCallback;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.R;
import com.cydelor.beautyedit.manual.EyeManualPanel;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.beautyedit.manual.SkinManualPanel;
import com.cydelor.beautyedit.manual.TeethManualPanel;

/**
 * The host of a manual beauty brush panel (dispatch id 14 skin, 9 eyes, 17 teeth): the brush view
 * over the photo, the panel's tabs and a cancel/apply bar below. Apply puts the brushed photo into
 * the history; the panel opens its tutorial on its first use.
 */
public class ManualEditorView extends EditorViewBase implements View.OnClickListener {

    private final ManualPanel panel;

    public ManualEditorView(Activity activity, EditParams params, int mode) {
        super(activity, params, mode);
        RelativeLayout content = new RelativeLayout(activity);
        content.setId(R.id.rl_manualcontent_layout);
        // Inserted at index 0 so it lies beneath the overlay's other children.
        overlayPanel.addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(activity, R.layout.beauty_manual_bottom, bottomPanel);
        adjustPanelHeights();
        findViewById(R.id.beauty_manual_cancel).setOnClickListener(this);
        findViewById(R.id.beauty_manual_confirm).setOnClickListener(this);

        Bitmap image = params.getEditBitmap().getBitmap();
        // Any mode other than 14 or 9 gets the teeth panel, so 17 and any unexpected id both end
        // up there.
        if (mode == 14) {
            panel = new SkinManualPanel(activity, this, image);
        } else if (mode == 9) {
            panel = new EyeManualPanel(activity, this, image);
        } else {
            panel = new TeethManualPanel(activity, this, image);
        }
        panel.setActivity(activity);
        panel.setImage(image);
        // The key carries the mode, e.g. mode 9 checks "course_9", so each brush tracks its own
        // first use.
        config.setFlag("firstshowcourse", config.isFirstTime("course_" + mode));
        panel.setActive(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.beauty_manual_cancel) {
            handleCancel(0);
            return;
        }
        panel.captureBitmap(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(final Bitmap result) {
                // Posting moves the engine update to the UI thread, whichever thread the capture
                // callback runs on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null capture leaves the image unchanged but still confirms.
                        if (result != null) {
                            engine.setImage(result);
                            // The result holder gets the engine's edit bitmap after setImage, not
                            // the captured bitmap directly.
                            engine.getParams().getResultHolder().setBitmap(engine.getEditBitmap().getBitmap());
                        }
                        handleConfirm(0);
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The panel is destroyed before the base view's own detach handling.
        panel.onDestroy();
        super.onDetachedFromWindow();
    }
}
