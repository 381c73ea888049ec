/*
 * Base view that hands drawing to an EditEngine. On each draw it passes its current matrix to the
 * engine and lets the engine paint the canvas. On each size change it gives the engine the new
 * display size and stores the height in the shared EditConfig. Without an engine it draws nothing.
 * Subclasses supply the matrix and react to messages from the view's handler through onMessage.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.EditLog;

import java.lang.ref.WeakReference;

/**
 * 显示View基类
 */
public class DisplayView extends View {

    protected EditEngine engine = null;
    protected Matrix matrix = null;
    /**
     * Holds the view weakly, so queued messages do not keep a detached view alive.
     */
    protected Handler handler = new WeakViewHandler(this);

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void onMessage(Message msg) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        EditLog.debug("DisplayView", "onSizeChanged w=%d h=%d", w, h);
        // Recorded even when no engine is bound yet.
        EditConfig.getInstance().setDisplayHeight(h);
        super.onSizeChanged(w, h, oldw, oldh);
        if (engine != null) {
            engine.setDisplaySize(w, h);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (engine != null) {
            // matrix stays null in this class unless a subclass assigns it.
            engine.setScaleMatrix(matrix);
            engine.onDraw(canvas);
        }
    }

    public void onEngineBound() {
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Returns false, leaving back to the caller; subclasses return true when they handle it
     * themselves.
     */
    public boolean canGoBack() {
        return false;
    }

    public EditEngine getEngine() {
        return engine;
    }

    public void setEngine(EditEngine editEngine) {
        engine = editEngine;
        requestLayout();
    }

    private static class WeakViewHandler extends Handler {

        private WeakReference<DisplayView> viewRef;

        public WeakViewHandler(DisplayView view) {
            viewRef = new WeakReference<DisplayView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Drops messages once the view has been collected.
            if (viewRef.get() == null || msg == null) {
                return;
            }

            viewRef.get().onMessage(msg);
        }
    }
}
