/*
 * Stand-in for facetune's GL texture view (a renderer, not rebuilt): a plain view; a queued event
 * runs on the main thread, where the GL thread would run it.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BaseGLTextureView extends View {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public BaseGLTextureView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        glThread.post(event);
    }

    public void requestRender() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
