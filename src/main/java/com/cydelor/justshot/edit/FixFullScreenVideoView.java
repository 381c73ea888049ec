package com.cydelor.justshot.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's full-size VideoView, with a path setter for the share preview.
 */
public class FixFullScreenVideoView extends com.melnetor.gallery.widget.FixFullScreenVideoView {

    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        setVideoPath(path);
    }
}
