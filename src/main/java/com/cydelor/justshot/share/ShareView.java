/*
 * A horizontal row of share targets with item spacing. Targets appear only once setItemListener
 * installs a new adapter tied to the given listener.
 */
package com.cydelor.justshot.share;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The row of share targets.
 */
public class ShareView extends RecyclerView {

    public interface OnItemListener {
        void onItemSelected(ShareItemAdapter.ShareItem shareItem);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ShareItemDecoration(context));
    }

    public void setItemListener(OnItemListener listener) {
        setAdapter(new ShareItemAdapter(listener));
    }
}
