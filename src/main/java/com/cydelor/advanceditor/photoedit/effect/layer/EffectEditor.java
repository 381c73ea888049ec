/*
 * Keeps an ordered list of bitmap layers, each placed by its own matrix in view coordinates. The
 * host first gives the photo bounds through setImageRect and, when the layout moves, calls
 * refreshLayout, which carries every layer along. addBitmap and addStamp place a new layer and
 * select it. draw paints the layers in list order and then outlines the selection. onTouchEvent
 * hit-tests from the top layer down and drags the one it hits. The current index, the editing flag
 * and layoutRect are shared by all of these.
 */
package com.cydelor.advanceditor.photoedit.effect.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Layers (stamps, texts) drawn over the photo on a Canvas. A layer's matrix maps its bitmap into
 * view coordinates; the layers follow the photo when it is zoomed or panned. A touch on a layer
 * selects it and drags it.
 */
public class EffectEditor {

    public interface EffectListener {
        void onLayerSelected(boolean selected);
    }

    public static class Layer {
        private Bitmap bitmap;
        private final Matrix matrix = new Matrix();

        public Layer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Matrix getMatrix() {
            return matrix;
        }
    }

    protected final Context context;
    protected final List<Layer> layers = new ArrayList<>();
    /**
     * This is an index into layers, where -1 means that no layer is selected.
     */
    protected int current = -1;
    /**
     * When editing is false, draw still paints the layers but leaves the selected one without its
     * outline.
     */
    private boolean editing = true;
    private boolean dragging = false;
    private float lastX, lastY;
    /**
     * imageRect is the photo's current bounds, layoutRect is what those bounds were when the
     * layers were last placed, and viewRect is the fallback centre when no photo bounds are known.
     */
    private RectF imageRect;
    private RectF layoutRect;
    private RectF viewRect;
    private EffectListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EffectEditor(Context context) {
        this.context = context;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageRect(RectF rect) {
        // The rect is copied, so later changes to the caller's object do not count until the
        // caller sets it again.
        imageRect = new RectF(rect);
    }

    public void setViewRect(RectF rect) {
        viewRect = new RectF(rect);
    }

    /** Moves and scales the layers with the photo, from where it was at the last layout. */
    public void refreshLayout() {
        // The first call only records the bounds. For example, going from layoutRect (0,0,100,100)
        // to imageRect (50,50,250,250) gives x' = 50 + 2x, so a layer corner at (10,10) moves to
        // (70,70). FILL scales each axis on its own.
        if (imageRect == null || layoutRect == null || layoutRect.equals(imageRect)) {
            layoutRect = imageRect == null ? null : new RectF(imageRect);
            return;
        }
        Matrix move = new Matrix();
        move.setRectToRect(layoutRect, imageRect, Matrix.ScaleToFit.FILL);
        for (Layer layer : layers) {
            // postConcat applies the move after each layer's own placement, so the shift happens
            // in view space.
            layer.matrix.postConcat(move);
        }
        layoutRect = new RectF(imageRect);
    }

    public Layer getCurrentLayer() {
        return current >= 0 && current < layers.size() ? layers.get(current) : null;
    }

    public int getCount() {
        return layers.size();
    }

    /** Adds a layer centred on the photo, at scale times its size, and selects it. */
    public boolean addBitmap(Bitmap bitmap, float scale) {
        return bitmap != null && addLayer(new Layer(bitmap), scale);
    }

    protected boolean addLayer(Layer layer, float scale) {
        Bitmap bitmap = layer.bitmap;
        // The centre comes from the photo bounds if set, else from the view bounds, else from the
        // bitmap's own size.
        RectF center = imageRect != null ? imageRect : viewRect != null ? viewRect : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        layer.matrix.setScale(scale, scale);
        // For example, a 200x100 bitmap at scale 0.5 centred on (300,400) becomes 100x50 and is
        // translated to (250,375).
        layer.matrix.postTranslate(center.centerX() - bitmap.getWidth() * scale / 2, center.centerY() - bitmap.getHeight() * scale / 2);
        if (layoutRect == null && imageRect != null) {
            // Setting the baseline here means a later refreshLayout moves this layer with the
            // photo instead of only recording the bounds.
            layoutRect = new RectF(imageRect);
        }
        layers.add(layer);
        // A new layer goes to the end of the list, so it is drawn on top and becomes the
        // selection.
        current = layers.size() - 1;
        editing = true;
        if (listener != null) {
            listener.onLayerSelected(true);
        }
        return true;
    }

    public boolean addStamp(StampMaterial stamp, float scale) {
        // loadBitmap returns null when the asset cannot be opened, and addBitmap then returns
        // false without adding a layer.
        return addBitmap(stamp.loadBitmap(context), scale);
    }

    public void draw(Canvas canvas) {
        // List order is paint order, so later layers cover earlier ones.
        for (Layer layer : layers) {
            if (layer.bitmap != null) {
                canvas.drawBitmap(layer.bitmap, layer.matrix, null);
            }
        }
        Layer layer = getCurrentLayer();
        if (editing && layer != null && layer.bitmap != null) {
            // The bitmap's bounds are mapped through the layer matrix, which yields the
            // axis-aligned box around the placed layer.
            RectF frame = new RectF(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
            layer.matrix.mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that misses every layer leaves the current selection as it was.
                int hit = hitTest(event.getX(), event.getY());
                dragging = hit >= 0;
                if (dragging) {
                    current = hit;
                    editing = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (listener != null) {
                        listener.onLayerSelected(true);
                    }
                }
                // Returning false when nothing is hit lets the host handle the touch itself, for
                // example to pan the photo.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // scroll negates its arguments, so the layer follows the finger. A move from
                    // x=100 to x=130 passes dx=-30, and the layer is translated by +30.
                    scroll(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return dragging;
            // Up, cancel and any other action end the drag. The return value reports whether a
            // drag was in progress.
            default:
                boolean handled = dragging;
                dragging = false;
                return handled;
        }
    }

    private int hitTest(float x, float y) {
        Matrix inverse = new Matrix();
        // The search runs from the end of the list, so the topmost layer under the point wins.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            float[] point = {x, y};
            // A matrix that cannot be inverted, such as one scaled to zero, makes its layer
            // untouchable.
            if (layer.bitmap != null && layer.matrix.invert(inverse)) {
                inverse.mapPoints(point);
                // The point is checked in bitmap coordinates against half-open bounds, [0,width)
                // by [0,height).
                if (point[0] >= 0 && point[1] >= 0 && point[0] < layer.bitmap.getWidth() && point[1] < layer.bitmap.getHeight()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Moves the selected layer against a scroll distance. */
    public void scroll(float dx, float dy) {
        Layer layer = getCurrentLayer();
        if (layer != null) {
            layer.matrix.postTranslate(-dx, -dy);
        }
    }

    /** editing outlines the selected layer; without keepSelection no layer stays selected. */
    public void setEditState(boolean editing, boolean keepSelection) {
        this.editing = editing;
        // The listener hears of a deselection only when a layer was actually selected.
        if (!keepSelection && current >= 0) {
            current = -1;
            if (listener != null) {
                listener.onLayerSelected(false);
            }
        }
    }

    public void clear() {
        // clear resets the selection and the layout baseline but neither calls the listener nor
        // changes the editing flag.
        layers.clear();
        current = -1;
        layoutRect = null;
    }

    public void release() {
        clear();
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }
}
