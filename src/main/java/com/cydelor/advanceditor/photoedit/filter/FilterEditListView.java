/*
 * Wraps a horizontal RecyclerView in a frame. It also exposes the visible range and a smooth
 * scroll by pixels, which the filter tool can use to bring tiles into view.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The filter tool's horizontal list.
 */
public class FilterEditListView extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager layoutManager;

    public FilterEditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The list fills the frame, so the frame's size is the list's size.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public int getFirstVisibleItemPosition() {
        // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is visible.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /** Scrolls the list by offset pixels, towards its end or its start. */
    public void scrollByOffset(boolean toEnd, int offset) {
        // The offset is negated for the start. For example, offset 120 with toEnd false scrolls by
        // -120 px.
        mRecyclerView.smoothScrollBy(toEnd ? offset : -offset, 0);
    }
}
