/*
 * Display view that lets the user pan with one finger, pinch-zoom with two and double-tap to
 * toggle a 3x zoom. It does this by editing the matrix that the base class hands to the engine on
 * each draw. Moving fingers update the matrix directly. On release, fitToBounds either snaps back
 * to baseMatrix or shifts the image to close gaps at the edges. Larger jumps, such as zoom
 * toggles, base-matrix updates and resets, go through MatrixAnimator, which moves from the current
 * matrix to a target and calls onMatrixChanged to redraw; touches are ignored while it runs.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * 处理手势缩放、位移的displayview
 */
public class ScaledDisplayView extends DisplayView implements
        MatrixAnimator.MatrixListener {
    /**
     * Passed through DensityUtil.dp2px only on the first construction, since both fields are
     * static and densityApplied then turns false. Later instances reuse the converted value.
     */
    private static int tapSlop = 50;
    private static boolean densityApplied = true;
    protected Matrix baseMatrix = new Matrix();
    protected float touchX, touchY, secondTouchX, secondTouchY, downX, downY;
    protected MatrixAnimator transformer = null;
    protected float scale = 1.0f;
    private int extraWidth = 0, extraHeight = 0;
    private boolean touchActive = false, scaleEnabled = true,
            twoFingerActive = false;
    private long lastDownTime = 0;
    private Runnable pendingAction = new Runnable() {

        @Override
        public void run() {
            onLongTap();
        }

    };

    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        transformer = new MatrixAnimator();

        if (densityApplied) {
            tapSlop = DensityUtil.dp2px(getContext(), tapSlop);
            densityApplied = false;
        }
    }

    public void setEnableScaled(boolean enableScaled) {
        this.scaleEnabled = enableScaled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bHandled = false;
        // Touches are refused while scaling is off or an animation is moving the matrix.
        if (!scaleEnabled || transformer.isRunning()) {
            return bHandled;
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Cleared on the final lift, so the next gesture again offers its events to the base
            // View handler first.
            twoFingerActive = false;
        }
        // After a two-finger gesture the base handler is skipped until the final ACTION_UP
        if (!twoFingerActive && super.onTouchEvent(event)) {
            return true;
        }
        // Three or more pointers fall to default and are not handled.
        switch (event.getPointerCount()) {
            case 1:
                // A single finger counts only if its gesture began with ACTION_DOWN. The finger
                // left after a pinch has touchActive false, so its moves are ignored and the image
                // does not jump.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    touchActive = true;
                else if (!touchActive)
                    break;
                bHandled = handleSingleTouch(event);
                break;
            case 2:
                if (touchActive)
                    touchActive = false;
                twoFingerActive = true;
                bHandled = handleMultiTouch(event);
                break;
            default:
                break;
        }
        if (bHandled) {
            EditLog.debug("ScaledDisplayView",
                    "handleSingleTouhEvent bHandled " + bHandled);
            invalidate();
        }
        return bHandled;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    protected boolean handleSingleTouch(MotionEvent event) {
        boolean bHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down within 300 ms of the recorded one and within tapSlop of the last
                // touch is a double tap. For example, downs at 1000 and 1200 ms at (100,100) and
                // (120,110) with tapSlop 150 px toggle the zoom and cancel the pending tap action.
                // lastDownTime is not updated in that case.
                if (event.getDownTime() - lastDownTime < 300
                        && Math.abs(touchX - event.getX(0)) < tapSlop
                        && Math.abs(touchY - event.getY(0)) < tapSlop) {
                    handler.removeCallbacks(pendingAction);
                    toggleZoom();
                } else {
                    lastDownTime = event.getDownTime();
                    downX = touchX = event.getX(0);
                    downY = touchY = event.getY(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(0), y = event.getY(0);
                float dx = x - touchX, dy = y - touchY;
                // Pans by the finger's movement since the previous event.
                matrix.postTranslate(dx, dy);
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps or shifts the image first. A press shorter than 300 ms that stayed within
                // tapSlop then schedules onLongTap 300 ms later, giving a second tap time to
                // cancel it.
                fitToBounds();

                if (event.getEventTime() - event.getDownTime() < 300) {
                    if (Math.abs(downX - event.getX(0)) < tapSlop
                            && Math.abs(downY - event.getY(0)) < tapSlop) {
                        handler.postDelayed(pendingAction, 300);
                    }
                }

                break;
            default:
                bHandled = false;
                break;
        }
        return bHandled;
    }

    private boolean handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(0), y = event.getY(0), x2 = event.getX(1), y2 = event.getY(1);
                // Pans by the average movement of both fingers, then scales about their midpoint
                // by the change in finger distance: fingers 100 px apart that move to 150 px apart
                // give a ratio of 1.5.
                float dx = ((x - touchX) + (x2 - secondTouchX)) / 2, dy = ((y - touchY) + (y2 - secondTouchY)) / 2;
                matrix.postTranslate(dx, dy);

                float ratio = distanceRatio(x, y, x2, y2);
                matrix.postScale(ratio, ratio, (x + x2) / 2, (y + y2) / 2);
                scale = getMatrixScale(matrix);
                engine.onScale(ratio, scale);
                //Limit maximum scale times to 3.0f, when scaled out
                float scale = getMatrixScale(matrix);
                // Clamps the zoom: a scale of 3.6 gives ratio2 = 3/3.6, about 0.83, bringing it
                // back to 3, and the engine is told of that correction too.
                if (scale > 3.f) {
                    float ratio2 = 3.f / scale;
                    matrix.postScale(ratio2, ratio2, (x + x2) / 2, (y + y2) / 2);
                    this.scale = getMatrixScale(matrix);
                    engine.onScale(ratio2, this.scale);
                }

                touchX = x;
                touchY = y;
                secondTouchX = x2;
                secondTouchY = y2;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting points for both fingers; without them, the first move would measure
                // from stale positions.
                touchX = event.getX(0);
                touchY = event.getY(0);
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                fitToBounds();
                break;
            default:
        }
        return true;
    }

    /**
     * postScale keeps the copied values, so the zoom is 3x about the view center relative to
     * baseMatrix.
     */
    protected boolean toggleZoom() {
        if (matrix.equals(baseMatrix)) {
            Matrix m = new Matrix(matrix);
            m.postScale(3f, 3f, (getWidth() + extraWidth) / 2f, (getHeight() + extraHeight) / 2f);
            applyMatrix(m);
        } else
            applyMatrix(baseMatrix);
        return true;
    }

    /**
     * Jumps to the base without animation. A copy is made so later edits to matrix leave
     * baseMatrix unchanged.
     */
    public void restoreBaseMatrix() {
        matrix = new Matrix(baseMatrix);
        postInvalidate();
    }

    protected boolean onLongTap() {
        return false;
    }

    private void fitToBounds() {
        int w = getWidth() + extraWidth;
        int h = getHeight() + extraHeight;
        // Maps the view rectangle (0,0,w,h) through the current matrix followed by the inverse of
        // baseMatrix, giving its edges with the base factored out.
        float[] pts = {0, 0, w, h};
        Matrix m = new Matrix(matrix);
        Matrix base = new Matrix();
        baseMatrix.invert(base);
        m.postConcat(base);
        m.mapPoints(pts);
        System.out.println("l=" + pts[0] + " t=" + pts[1]
                + " r=" + pts[2] + " b=" + pts[3]);
        // A mapped width smaller than the view means the image is zoomed below the base, so it
        // returns to base; only the width is tested here.
        if (w > pts[2] - pts[0])
            applyMatrix(baseMatrix);//Restore matrix when the image is zoom out
        else {
            float diffX = 0, diffY = 0;
            // Only one side per axis is corrected, and a gap on the left is checked first: with w
            // 1000 and edges at 50 and 1550, diffX is -50.
            if (pts[0] > 0)
                diffX = -pts[0];
            else if (pts[2] < w)
                diffX = w - pts[2];
            if (pts[1] > 0)
                diffY = -pts[1];
            else if (pts[3] < h)
                diffY = h - pts[3];

            // Animates only when a shift is needed.
            if (Math.abs(diffX) > 0f || Math.abs(diffY) > 0f) {
                Matrix newM = new Matrix(matrix);
                newM.postTranslate(diffX, diffY);
                applyMatrix(newM);
            }
        }
    }

    private float distanceRatio(float x1, float y1, float x2, float y2) {
        // Divides the current finger distance by the distance between the touch points stored at
        // the previous event.
        double previousDistance = Math.sqrt((touchX - secondTouchX) * (touchX - secondTouchX) +
                (touchY - secondTouchY) * (touchY - secondTouchY));
        double currentDistance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return (float) (currentDistance / previousDistance);
    }

    @Override
    public boolean canGoBack() {
        // Consumes back while an animation runs. When the matrix is off base, it starts the return
        // to base and consumes the press. Only at base does it defer to DisplayView, which returns
        // false.
        boolean bHandled = true;

        if (transformer.isRunning()) {
            return bHandled;
        }

        if (!matrix.equals(baseMatrix)) {
            applyMatrix(baseMatrix);
        } else {
            bHandled = super.canGoBack();
        }
        return bHandled;
    }

    public float getMatrixScale(Matrix scaleMatrix) {
        float[] values = new float[9];
        scaleMatrix.getValues(values);
        // Reads only the x scale entry, which is 2 after postScale(2, 2) on the identity.
        return values[Matrix.MSCALE_X];
    }

    public void updateBaseMatrix(int wOffset, int hOffset) {
        Matrix newBaseMatrix = new Matrix();
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        RectF fitRect = new RectF(viewRect);
        fitRect.intersect(viewRect);
        // Requires a bound engine.
        EditBitmap bitmap = engine.getEditBitmap();
        if (bitmap != null) {
            // Fits the bitmap inside the view, centered with its aspect kept. With no bitmap, the
            // base is just the inverse display matrix applied below.
            newBaseMatrix.setRectToRect(
                    new RectF(0, 0, bitmap.getWidth(),
                            bitmap.getHeight()), fitRect,
                    Matrix.ScaleToFit.CENTER);
        }

        Matrix matrixTemp = new Matrix();
        // The size is set before the display matrix is read, so the inverse matches the current
        // view size.
        engine.setDisplaySize(getWidth(), getHeight());
        engine.getDisplayMatrix().invert(matrixTemp);
        // preConcat applies the inverse of the engine's display matrix first, so the base is
        // expressed relative to the transform the engine already applies.
        newBaseMatrix.preConcat(matrixTemp);

        applyMatrix(newBaseMatrix);
        // The animation runs toward newBaseMatrix, and only after it starts does newBaseMatrix
        // become the new base.
        baseMatrix = newBaseMatrix;
    }


    public void resetMatrix() {
        applyMatrix(new Matrix());
    }

    private void applyMatrix(Matrix target) {
        // Animates from the current matrix to target; the animator reports each step through
        // onMatrixChanged.
        transformer.start(matrix, target, this);
    }

    public Matrix getScaleMatrix() {
        return matrix;
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        // postInvalidate works from any thread, so a redraw is scheduled whichever thread the
        // animator calls from.
        postInvalidate();
    }
}
