package com.melnetor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the size its parent gives it instead of shrinking to the video's aspect
 * ratio; the browser sizes that parent to fit the video.
 */
public class FixFullScreenVideoView extends VideoView {

    public FixFullScreenVideoView(Context context) {
        super(context);
    }

    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
