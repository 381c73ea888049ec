/*
 * Draws a rule-of-thirds grid of two vertical and two horizontal 1-pixel white lines. The lines
 * are confined to a rectangle supplied through setDrawBounds. Nothing is drawn until bounds are
 * set, and each new rectangle triggers a redraw.
 */
package com.cydelor.justshot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GridLine extends View {

    private Paint gridPaint = new Paint();
    /**
     * Null until setDrawBounds is called, and onDraw draws nothing while it is null.
     */
    private RectF drawBounds;

    public GridLine(Context context) {
        super(context);
        initPaint();
    }

    public GridLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GridLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawBounds == null) {
            return;
        }

        // For bounds (0, 0, 900, 1200), the vertical lines fall at x 300 and 600, and the
        // horizontal lines at y 400 and 800.
        float widthRange = drawBounds.width() / 3.0f;
        float heightRange = drawBounds.height() / 3.0f;

        // i runs over 1 and 2 only, giving the two inner lines each way. The outer edges are not
        // drawn.
        for (int i = 1; i < 3; i++) {
            float widthOffset = widthRange * i;
            float heightOffset = heightRange * i;
            canvas.drawLine(drawBounds.left + widthOffset, drawBounds.top,
                    drawBounds.left + widthOffset, drawBounds.bottom, gridPaint);
            canvas.drawLine(drawBounds.left, drawBounds.top + heightOffset,
                    drawBounds.right, drawBounds.top + heightOffset, gridPaint);
        }
    }

    public void setDrawBounds(RectF rect) {
        // Copies the rectangle so later changes to the caller's object do not move the grid until
        // this is called again.
        drawBounds = new RectF(rect);
        invalidate();
    }
}
