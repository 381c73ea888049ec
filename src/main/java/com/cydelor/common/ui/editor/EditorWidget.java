package com.cydelor.common.ui.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Transformation;

/**
 * One text stamp of the editor: its text, centred on the origin, drawn through its transformation's
 * matrix.
 */
public class EditorWidget {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Transformation transformer = new Transformation();

    EditorWidget(String text, float textSize) {
        this.text = text;
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4, 0, 0, Color.BLACK);
    }

    public Transformation getTransformer() {
        return transformer;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(transformer.getMatrix());
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }

    /** Whether a point of the view lies on the text. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!transformer.getMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        float half = paint.measureText(text) / 2;
        return Math.abs(point[0]) <= half && point[1] >= paint.ascent() && point[1] <= paint.descent();
    }
}
