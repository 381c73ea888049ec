/*
 * Shows a gradient focus mask over an image and turns it into a mask bitmap at the image's own
 * size. After the first layout with a nonzero size, the view works out how view pixels map to
 * bitmap pixels and sets up its canvas and paints. From then on a BlurShader, picked by blur type,
 * holds the mask's centre, size and angle. Touches drag, pinch or turn that shader while the view
 * fades in. On release the view fades out and hands a freshly rendered mask bitmap to the
 * listener. The bitmap size needs to be set before that first layout, because the mapping is
 * computed only once.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cydelor.advanceditor.editbase.util.EditLog;

public class BlurMaskView extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    private Context context;
    private BlurShader blurShader;

    /**
     * 0 means no blur; 1 and 2 pick the radial or linear shader in BlurShader.create.
     */
    private int blurType = 0;

    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * View size expressed in bitmap pixels, so it covers the whole view while the bitmap sits
     * centred inside it; set once in setupCanvas.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    /**
     * Set by the first layout with a nonzero size; touch, draw and blur-type changes leave the
     * mask alone until then.
     */
    private boolean initialized = false;
    /**
     * True while the alpha animator is mid-run, kept up to date by its update listener, so
     * animateAlpha knows to cancel it.
     */
    private boolean animating = false;

    /**
     * Finger anchors from the last applied step; currentPoints holds the latest two-finger
     * positions and stays unset during one-finger drags.
     */
    private PointerTrack previousPoints;
    private PointerTrack currentPoints;

    private Canvas maskCanvas;
    private Paint bitmapPaint;
    private Paint drawPaint;
    private ValueAnimator alphaAnimator;
    private OnTouchUpListener touchUpListener;

    public BlurMaskView(Context context) {
        this(context, null);
    }

    public BlurMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundColor(0x0);
        // Starts invisible; alpha is raised only by the fade animations.
        setAlpha(0.0f);
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setBlurType(int type) {
        blurType = type;
        // Turning blur off sends a null bitmap to the listener, and onDraw then draws nothing.
        if (blurType == 0) {
            dispatchBitmap((Bitmap) null);
        } else {
            if (initialized) {
                // Shaders are cached per type, so switching back to a type reuses its earlier
                // position and size.
                blurShader = BlurShader.create(context, viewWidth / 2, viewHeight / 2, blurType);
                dispatchBitmap(createBlurBitmap());
                // Fades in and back out over one second to show where the mask is.
                animateAlpha(1000, 0.0f, 1.0f, 1.0f, 0.0f);
            }
            invalidate();
        }
    }

    public boolean isBlurOn() {
        return blurType != 0;
    }

    public void setOnTouchUpListener(OnTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    private void dispatchBitmap(Bitmap bitmap) {
        if (touchUpListener != null) {
            touchUpListener.onTouchUpBitmap(bitmap);
        }
    }

    @Override
    public void onGlobalLayout() {
        EditLog.log("BlurMaskView", "onGlobalLayout: w " + getWidth() + " h " + getHeight());
        // Layout passes fire repeatedly; only the first with a real size sets up the view, so
        // later size changes keep the first mapping.
        if (!initialized && getWidth() != 0 && getHeight() != 0) {
            initialized = true;
            viewWidth = getWidth();
            viewHeight = getHeight();
            setupCanvas();
        }
    }

    private void setupCanvas() {
        EditLog.log("BlurMaskView", "init mOriWidth " + bitmapWidth + " mOriHeight " + bitmapHeight);
        // Fit the bitmap into the view to get the view-to-bitmap scale
        RectF src = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
        RectF dst = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(src);
        // View pixels per bitmap pixel. For a 2000x1000 bitmap in a 1000x1000 view the fit scale
        // is 0.5, so scaledWidth and scaledHeight both become 2000.
        float scale = src.width() * 1.0f / bitmapWidth;
        scaledWidth = (int) (viewWidth / scale);
        scaledHeight = (int) (viewHeight / scale);

        maskCanvas = new Canvas();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // If a blur type was set before layout, the shader and first mask bitmap are created here
        // instead of in setBlurType.
        if (blurType != 0) {
            blurShader = BlurShader.create(context, viewWidth / 2, viewHeight / 2, blurType);
            animateAlpha(1000, 0.0f, 1.0f, 1.0f, 0.0f);
            if (touchUpListener != null) {
                touchUpListener.onTouchUpBitmap(createBlurBitmap());
            }
        }
    }

    /**
     * Needs the initialized state and a non-null shader. Each call allocates a new bitmap of the
     * image size and draws every scaled shader into it with normal blending.
     */
    public Bitmap createBlurBitmap() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(bitmap);
        // Map the view-space mask into bitmap space
        float scale = scaledWidth * 1.0f / viewWidth;
        float scaleX = -(scaledWidth - bitmapWidth) * 1.0f / 2;
        float scaleY = -(scaledHeight - bitmapHeight) * 1.0f / 2;
        Shader[] shaders = blurShader.getScaledShaders(scale, scaleX, scaleY);
        for (int i = 0; i < shaders.length; i++) {
            bitmapPaint.setShader(shaders[i]);
            maskCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, bitmapPaint);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized || blurType == 0) {
            return;
        }
        // The preview uses the unscaled view-space shaders; in linear mode two mirrored gradients
        // are stacked.
        for (int i = 0, length = blurShader.getShaders().length; i < length; i++) {
            drawPaint.setShader(blurShader.getShaders()[i]);
            canvas.drawRect(0, 0, viewWidth, viewHeight, drawPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when idle, so touches never fall through to views below.
        if (!initialized || (blurType == 0)) {
            return true;
        }

        if (previousPoints == null) {
            previousPoints = new PointerTrack();
        }

        if (currentPoints == null) {
            currentPoints = new PointerTrack();
        }

        int numOfPointers = event.getPointerCount();
        // A new gesture anchors both slots at the first finger, re-clamps the shader with a zero
        // update and starts a 500 ms fade-in. The listener's onTouchUp is called here, on the down
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX(0);
            float y = event.getY(0);
            previousPoints.set(x, y, x, y);
            currentPoints.reset();
            blurShader.update(0, 0, 0, 0);
            animateAlpha(0, 0.0f, 1.0f);
            if (touchUpListener != null) {
                touchUpListener.onTouchUp();
            }
        }
        // Pointer-down and pointer-up actions carry a pointer index in getAction(), so they never
        // match these checks. Only moves with one or two pointers change the shader.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (numOfPointers == 1) {
                // Coming back to one finger after a pinch re-anchors at the current finger, so the
                // centre does not jump by the distance between the fingers.
                if (!currentPoints.isUnset()) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    previousPoints.set(x, y, x, y);
                    currentPoints.reset();
                }
                handleSingleTouch(event);
            } else if (numOfPointers == 2) {
                handleZoomRotate(event);
            }
        }
        // ACTION_UP arrives only when the last finger leaves; the mask fades out and is rendered
        // at bitmap size for the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            previousPoints.reset();
            currentPoints.reset();
            animateAlpha(0, 1.0f, 0.0f);
            dispatchBitmap(createBlurBitmap());
        }
        invalidate();
        return true;
    }

    private void handleSingleTouch(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float dx = x - previousPoints.fromX;
        float dy = y - previousPoints.fromY;
        // One axis must move at least 2 px. Otherwise the anchor is kept and movement accumulates
        // until it passes the threshold.
        if (Math.abs(dx) < 2 && Math.abs(dy) < 2) {
            return;
        }
        EditLog.log("BlurMaskView", " dx " + dx + " dy " + dy);
        blurShader.update(dx, dy, 0, 0);
        previousPoints.set(x, y, x, y);
    }

    private void handleZoomRotate(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        if (currentPoints.isUnset()) {
            previousPoints.set(x1, y1, x2, y2);
        }
        currentPoints.set(x1, y1, x2, y2);

        // Sum of both fingers' moves, so moving both by 3 px gives a dx of 6 before the shader's
        // damping.
        float dx = (currentPoints.fromX - previousPoints.fromX) + (currentPoints.toX - previousPoints.toX);
        float dy = (currentPoints.fromY - previousPoints.fromY) + (currentPoints.toY - previousPoints.toY);
        // dD is always in [0, 360): going from 350 to 10 degrees gives 20, and from 10 to 350
        // gives 340.
        float dR = currentPoints.getDistance() - previousPoints.getDistance();
        float dD = currentPoints.getAngleDelta(previousPoints);
        // Nothing is applied until the fingers have moved, spread or turned by at least 2 px or
        // 1 degree; dD near 360 is a small turn the other way.
        if (Math.abs(dx) < 2 && Math.abs(dy) < 2 && Math.abs(dR) < 2 && Math.min(dD, 360 - dD) < 1) {
            return;
        }
        EditLog.log("BlurMaskView", " dx " + dx + " dy " + dy + " dR " + dR + " dD " + dD);
        blurShader.update(dx, dy, dR, dD);
        // The anchor moves only when a change was applied, so slow gestures still add up past the
        // thresholds.
        previousPoints.set(x1, y1, x2, y2);
    }

    /**
     * Values are the alpha keyframes. The last fade's listener is removed and a running animation
     * is cancelled first, so two fades never fight over alpha.
     */
    private void animateAlpha(int duration, float... values) {
        if (alphaAnimator == null) {
            alphaAnimator = new ValueAnimator();
        }
        alphaAnimator.removeAllUpdateListeners();
        if (animating) {
            alphaAnimator.cancel();
            animating = false;
        }
        // A duration of 0 means the default 500 ms, not an instant jump.
        if (duration == 0) {
            duration = 500;
        }

        alphaAnimator.setFloatValues(values);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                animating = fraction < 1.0f;
                float alpha = (float) valueAnimator.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        alphaAnimator.start();
    }

    public void clearCache() {
        BlurShader.clearCache();
    }

    // A simple container that contains the data of two starting points of two fingers, or one finger.
    private class PointerTrack {
        /**
         * -1 marks an unset slot, so a real coordinate of exactly -1 also reads as unset.
         */
        float fromX = -1;
        float fromY = -1;
        float toX = -1;
        float toY = -1;

        void set(float fromX, float fromY, float toX, float toY) {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        float getDistance() {
            return (float) Math.sqrt(((toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY)));
        }

        boolean isUnset() {
            return fromX == -1 || fromY == -1 || toX == -1 || toY == -1;
        }

        void reset() {
            fromX = fromY = toX = toY = -1;
        }

        /**
         * Angle of the from-to vector in degrees, in screen axes where y points down. asin gives 0
         * to 90 and the signs of z and y fold it into a quadrant: z -1, y 1 gives 45 then 135, and
         * z 1, y -1 gives 315.
         */
        float getAngle() {
            float z = toX - fromX;
            float y = toY - fromY;
            float x = (float) Math.sqrt(z * z + y * y);
            float angle;
            if (x == 0) {
                angle = 0;
            } else {
                angle = (float) (180 * Math.asin(Math.abs(y) / x) / Math.PI);
                if (z <= 0 && y > 0) {
                    angle = 180 - angle;
                }
                if (z <= 0 && y < 0) {
                    angle = 180 + angle;
                }
                if (z > 0 && y < 0) {
                    angle = 360 - angle;
                }
            }
            return angle;
        }

        float getAngleDelta(PointerTrack last) {
            float curAngle = getAngle();
            float lastAngle = last.getAngle();
            return (curAngle < lastAngle) ? curAngle - lastAngle + 360 : curAngle - lastAngle;
        }

        @Override
        public String toString() {
            return "from(" + fromX + ", " + fromY + "), to(" + toX + ", " + toY + ")";
        }
    }

    /**
     * onTouchUp fires on touch down; onTouchUpBitmap receives the rendered mask, or null when blur
     * is turned off.
     */
    public interface OnTouchUpListener {
        void onTouchUp();

        void onTouchUpBitmap(Bitmap bitmap);
    }
}
