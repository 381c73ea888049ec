/*
 * Lets a grid RecyclerView size itself to its content by measuring every item through the
 * recycler. Vertically, one item per row adds its height and the width comes from item 0;
 * horizontal grids swap the two. onMeasure calls measureChild for each position, which binds,
 * measures and recycles that view, so measuring grows with the item count. Modes other than
 * EXACTLY leave the computed size as it is.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManagerPlus extends GridLayoutManager {
    /**
     * A shared buffer that measureChild fills with width and height and onMeasure reads right
     * after each call.
     */
    private int[] childSize = new int[2];
    public GridLayoutManagerPlus(Context context, int spanCount,
                                 int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManagerPlus(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int  width = 0;
        int height = 0;
        int  count = getItemCount();
        for (int i = 0; i < count; i++) {
            // Items per row come from dividing the span count by this item's span size; with 3
            // spans, a size-1 item gives 3 and a size-3 item gives 1.
            int spanCount = getSpanCount()/getSpanSizeLookup().getSpanSize(i);
            measureChild(recycler, i, widthSpec, heightSpec, childSize);
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                if (i % spanCount == 0) {
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                // Only items whose index is a multiple of the per-row count add their height; for
                // 7 size-1 items in 3 spans, items 0, 3 and 6 count, giving three rows.
                if (i % spanCount == 0) {
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }
        // The cases fall through with no action, so only EXACTLY replaces the content size, and an
        // AT_MOST size is not clamped to its limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);

    }

    /**
     * Measures the child at the given position and stores its width and height,
     * margins included, in result.
     */
    private void measureChild(RecyclerView.Recycler recycler, int index, int widthSuggest, int heightSuggest, int[] result) {
        // For an out-of-range index, result keeps the previous item's values.
        if (index < getItemCount()) {
            try {
                View childView = recycler.getViewForPosition(index);
                if(childView != null){
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();
                    final int widthSpec = ViewGroup.getChildMeasureSpec(widthSuggest, getPaddingLeft() + getPaddingRight(),
                            lp.width);
                    final int heightSpec = ViewGroup.getChildMeasureSpec(heightSuggest, getPaddingTop() + getPaddingBottom(),
                            lp.height);
                    childView.measure(widthSpec, heightSpec);
                    result[0] = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    result[1] = childView.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    // The view goes back to the recycler so layout can reuse it.
                    recycler.recycleView(childView);
                }
            }catch (Exception e){
                // On failure the exception is printed and result keeps the previous values.
                e.printStackTrace();
            }
        }
    }


}
