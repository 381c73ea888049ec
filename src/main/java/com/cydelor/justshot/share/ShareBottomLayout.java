/*
 * A vertical list of the apps that can receive a share. show() rebuilds one text row per app
 * returned by ShareUtil.getShareApps and makes the list visible, and hide() takes it out of
 * layout. Tapping a row passes that app's ResolveInfo to the listener given to setOnItemClick.
 */
package com.cydelor.justshot.share;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.appprefs.ShareUtil;
import com.cydelor.justshot.R;

/**
 * The list of every app that can share, shown under the share targets; a tap hands the app on.
 */
public class ShareBottomLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(ResolveInfo app);
    }

    private OnItemClickListener listener;

    public ShareBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Drops the rows from the last call, so calling show() again lists each app once.
        removeAllViews();
        for (final ResolveInfo app : ShareUtil.getShareApps(getContext())) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.share_item, this, false);
            row.setText(app.loadLabel(getContext().getPackageManager()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the row is tapped, not when it is built. It
                    // has to be set before any tap, and the latest one set gets the call.
                    listener.onItemClick(app);
                }
            });
            addView(row);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
