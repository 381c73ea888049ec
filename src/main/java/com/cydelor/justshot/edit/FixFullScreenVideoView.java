package com.cydelor.justshot.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it is given, whatever the video's size.
 */
public class FixFullScreenVideoView extends VideoView {

    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        setVideoPath(path);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
