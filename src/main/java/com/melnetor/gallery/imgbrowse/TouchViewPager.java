/*
 * A ViewPager that reports on each touch event whether a finger is down, before normal dispatch.
 * DOWN and MOVE report true and every other action reports false, to the listener set through
 * setDispatchListener.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager，分发触摸事件时通知监听器当前是否处于触摸状态
 */
public class TouchViewPager extends ViewPager {

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchViewPager(Context context) {
        super(context);
    }

    private DispatchListener dispatchListener;

    public interface DispatchListener {
        public void onTouchStateChanged(boolean onTouch);
    }

    public void setDispatchListener(DispatchListener dispatchListener) {
        this.dispatchListener = dispatchListener;
    }

    /**
     * Reports on every event, not only on changes, so a drag calls the listener repeatedly. The
     * raw getAction value is compared, so a second finger's pointer-down and a cancel both fall to
     * the default and report false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    dispatchListener.onTouchStateChanged(true);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchListener.onTouchStateChanged(false);
                    break;
                default:
                    dispatchListener.onTouchStateChanged(false);
                    break;
            }

        }
        // The event always reaches ViewPager, and its handling result is returned unchanged
        // whether or not a listener is set.
        return super.dispatchTouchEvent(ev);
    }

}
