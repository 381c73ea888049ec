/*
 * A frame layout that always measures itself as a square. When both parent sizes are given, it
 * uses the smaller one. When only one is given, it uses that one. When neither is given, it
 * measures normally and then squares the result to the smaller measured side.
 */
package com.cydelor.justshot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both spec sizes are 0, as with unspecified specs, so the children are measured first and
        // the smaller measured side is used.
        if (width == 0 && height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        } else {
            int size;
            // Both sides known gives the smaller, as in 1080x1400 becoming 1080x1080. With one
            // side 0, max picks the other, as in 1080x0 becoming 1080x1080.
            if (width != 0 && height != 0) {
                size = Math.min(width, height);
            } else {
                size = Math.max(width, height);
            }

            // EXACTLY specs force this layout and its children to be measured against the square
            // size.
            int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        }
    }
}
