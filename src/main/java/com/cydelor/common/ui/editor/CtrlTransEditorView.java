package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stamp layer over the edited media: text stamps, the last added or touched on top, moved by
 * dragging, and exported as one transparent picture of the layer.
 */
public class CtrlTransEditorView extends View {
    private static final int MAX_STAMP = 5;
    private final List<EditorWidget> widgets = new ArrayList<>();
    private EditorWidget dragged;
    private float lastX;
    private float lastY;

    public CtrlTransEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a text stamp in the middle of the layer, up to the stamp limit. */
    public void addText(String text) {
        if (getCount() < MAX_STAMP) {
            EditorWidget widget = new EditorWidget(text, getResources().getDisplayMetrics().density * 32);
            widget.getTransformer().getMatrix().setTranslate(getWidth() / 2f, getHeight() / 2f);
            widgets.add(widget);
            invalidate();
        }
    }

    public int getCount() {
        return widgets.size();
    }

    public int getMaxStamp() {
        return MAX_STAMP;
    }

    public EditorWidget getTopWidget() {
        return widgets.isEmpty() ? null : widgets.get(widgets.size() - 1);
    }

    /** The stamps as drawn on the layer, on a transparent picture of the layer's size. */
    public Bitmap exportStamps() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (EditorWidget widget : widgets) {
            widget.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (EditorWidget widget : widgets) {
            widget.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (int i = widgets.size() - 1; i >= 0 && dragged == null; i--) {
                    if (widgets.get(i).contains(x, y)) {
                        dragged = widgets.remove(i);
                        widgets.add(dragged);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.getTransformer().getMatrix().postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                break;
        }
        lastX = x;
        lastY = y;
        return dragged != null;
    }
}
