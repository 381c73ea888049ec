/*
 * Draws the tap-to-focus ring, a white anti-aliased circle with a 1.5 dp stroke inscribed in
 * focusRect. showFocus first cancels any running ring, then animates the radius around the bounds'
 * center and redraws on each frame. Half a second after the animation ends, a task empties the
 * rect, which draws the circle at radius 0. cancelFocusAnimation drops both the pending clear and
 * the old animator, so one tap's timers cannot affect the next.
 */
package com.cydelor.stickersdk.filter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.cydelor.common.utils.DensityUtil;

public class FocusRenderView extends View {

    private RectF focusRect = null;
    private Paint paint = null;
    private PointF focusCenter = null;
    private ValueAnimator focusAnimator = null;
    private Runnable clearFocusTask = new Runnable() {
        @Override
        public void run() {
            focusRect.setEmpty();
		    postInvalidate();
        }
    };

    public FocusRenderView(Context context) {
        super(context);
        initPaint();
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        focusRect = new RectF();
        focusCenter = new PointF();
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(Color.parseColor("#ffffff"));
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1.5f));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws even when the rect is empty; an empty rect gives radius 0.
        canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2.0f, paint);
    }
    
    
    public void showFocus(RectF focusBounds) {
    	cancelFocusAnimation();

	    if (null != focusBounds) {
		    focusCenter.set(focusBounds.centerX(), focusBounds.centerY());
		    float halfRadius = focusBounds.width() / 2;
		    // The radius runs from 1.5 to 0.8 times half the bounds width over 700 ms, e.g. bounds
		    // 200 wide give 150 down to 80, overshooting past 80 before settling.
		    focusAnimator = ObjectAnimator.ofFloat(halfRadius * 1.5f, halfRadius * 0.8f);
		    focusAnimator.setDuration(700);
		    focusAnimator.setInterpolator(new OvershootInterpolator());
			focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float focusRadius = (Float) animation.getAnimatedValue();
                    focusRect.set(
                            focusCenter.x - focusRadius,
                            focusCenter.y - focusRadius,
                            focusCenter.x + focusRadius,
                            focusCenter.y + focusRadius
                    );
                    postInvalidate();
                }
            });
			focusAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
				    // Without a handler the view is detached, and the ring is not cleared.
				    if (null != getHandler()) {
     					getHandler().postDelayed(clearFocusTask, 500);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
		    focusAnimator.start();
	    }
    }

    private void cancelFocusAnimation() {
	    if (null != getHandler()) {
		    getHandler().removeCallbacks(clearFocusTask);
	    }

	    if (null != focusAnimator) {
		    // Listeners are removed before cancel because cancel would otherwise call
		    // onAnimationEnd and schedule a clear for the dropped animation.
		    focusAnimator.removeAllListeners();
		    focusAnimator.cancel();
		    focusAnimator = null;
	    }
    }
}
