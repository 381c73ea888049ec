/*
 * Sizes the view to its drawable's aspect ratio. It first takes the normal measure, then shrinks
 * one side of that box so the picture fills it exactly.
 */
package com.cydelor.justshot.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes its picture's aspect ratio, as large as the space it is given allows.
 */
public class FitRatioImageView extends ImageView {

    public FitRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // If there is no picture, the drawable has no intrinsic size, or the box has no extent,
        // the normal measure is kept as it is.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w == 0 || h == 0) {
            return;
        }
        float ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        // Example: a 400x300 picture gives a ratio of 1.33. In a 600x600 box, 600/1.33=450 fits,
        // so the view is 600x450. In a 600x300 box, 450 is more than 300, so the height stays 300
        // and the width becomes 400.
        if (w / ratio <= h) {
            setMeasuredDimension(w, Math.round(w / ratio));
        } else {
            setMeasuredDimension(Math.round(h * ratio), h);
        }
    }
}
