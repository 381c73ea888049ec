package com.cydelor.common.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list cell: bindPosition runs first for every position, then bind with its item.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bindPosition(int position);

    public abstract void bind(int position, T item, int payloadsSize);
}
