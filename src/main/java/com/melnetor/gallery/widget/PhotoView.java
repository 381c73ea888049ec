package com.melnetor.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid cell's image. Type 1 marks a selected photo with a tinted cover and a check mark in its
 * top-right corner; type 2 always shows a delete mark there.
 */
public class PhotoView extends ImageView {
    private int type = 1;
    private int boundColor;
    private Drawable checkedDrawable;
    private Drawable delDrawable;
    private boolean selected;
    private String path;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBoundColor(int color) {
        this.boundColor = color;
    }

    public void setCheckedDrawable(Drawable drawable) {
        this.checkedDrawable = drawable;
    }

    public void setDelDrawable(Drawable drawable) {
        this.delDrawable = drawable;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * The file this cell shows in DEL style.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable mark = null;
        if (type == 1 && selected) {
            canvas.drawColor(boundColor);
            mark = checkedDrawable;
        } else if (type == 2) {
            mark = delDrawable;
        }
        if (mark != null) {
            int size = getWidth() / 4;
            mark.setBounds(getWidth() - size, 0, getWidth(), size);
            mark.draw(canvas);
        }
    }
}
