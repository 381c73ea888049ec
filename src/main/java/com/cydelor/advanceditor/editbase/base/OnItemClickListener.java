package com.cydelor.advanceditor.editbase.base;

import android.view.View;

/**
 * A tap on a list item: its view (null when the choice came from a download), position and data.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, Object data);
}
