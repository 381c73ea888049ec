/*
 * Zooming works only after initView creates the scale detector; until then, touches go to the
 * plain ImageView. Each pinch step multiplies the current scale by the detector's factor and
 * clamps the result.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen page of the photo browser: pinching zooms the photo between 1x and 3x.
 */
public class PhotoPreView extends ImageView {
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public PhotoPreView(Context context) {
        super(context);
    }

    public void initView() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at 2.5x, a factor of 1.4 gives 3.5, which is clamped to 3. Scaling is
                // about the view's pivot, which is its centre by default.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Once the detector exists, every touch is consumed.
        return true;
    }
}
