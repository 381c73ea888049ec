package com.cydelor.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list holder that can be told of a status change, or of a status result for a request.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onStatusResult(int status, Object obj, int requestCode);

    public abstract void onStatusChanged(int status);
}
