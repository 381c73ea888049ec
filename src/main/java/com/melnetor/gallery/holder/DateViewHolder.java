/*
 * Row holder for a date header that writes the header's text into its text view.
 */
package com.melnetor.gallery.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.gallery.data.DateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

/**
 * display date
 */
public class DateViewHolder extends PhotoViewHolder {

    public final TextView dateText;

    public DateViewHolder(View itemView, Activity activity) {
        super(itemView, activity);

        dateText = itemView.findViewById(R.id.tv_one);
    }

    @Override
    public void bind(PhotoInfo photoInfo, int requestCode) {
        // Only DateInfo items are written, so other item types leave the text as it is.
        if (photoInfo instanceof DateInfo) {
            // dateText is null when the layout has no view with that id.
            if (dateText != null && photoInfo != null) {
                dateText.setText(((DateInfo) photoInfo).dateText);
            }
        }
    }
}
