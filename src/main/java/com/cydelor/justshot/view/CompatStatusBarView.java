/*
 * A view whose measured height is the status bar height from AppConfig. That height is read once
 * when the view is constructed, and the width comes from the parent's measure spec.
 */
package com.cydelor.justshot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.Logger;
import com.cydelor.justshot.AppConfig;

/**
 * A spacer whose height is the value from AppConfig.getStatusBarHeight(). The width follows the
 * parent.
 */
public class CompatStatusBarView extends View {

    int mStatusBarHeight = 0;

    public CompatStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStatusBarHeight(context);
    }

    public CompatStatusBarView(Context context) {
        this(context, null);
    }

    public CompatStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initStatusBarHeight(Context context) {
        Logger.error("CompatStatusBarView", "刘海屏：" + AppConfig.getInstance().isNotchScreen());
        Logger.error("CompatStatusBarView", "getStatusHeight：" + AppConfig.getInstance().getStatusBarHeight());
        // Read only here, so a status bar height that changes later is not picked up by an
        // existing view.
        mStatusBarHeight = AppConfig.getInstance().getStatusBarHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored entirely. The width is the spec size whatever its mode, so an
        // unspecified spec of size 0 gives width 0.
        setMeasuredDimension(widthSize, mStatusBarHeight);
    }
}
