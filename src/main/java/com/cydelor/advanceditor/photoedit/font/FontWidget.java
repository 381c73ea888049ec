/*
 * Keeps a current colour and typeface and turns each added string into a TextItem layer of the
 * EffectEditor, whose bitmap holds the drawn text. Changing the colour or typeface stores it for
 * later texts and renders the selected item again. Rendering recentres the new bitmap through the
 * layer's matrix. The other public methods pass straight through to EffectEditor under the names
 * the text tool uses.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cydelor.advanceditor.photoedit.effect.widget.EffectEditor;

/**
 * A text layer drawn on a Canvas: each text is a layer whose bitmap is the text drawn in its
 * colour and typeface. Colour and typeface apply to the selected text and to texts added later.
 */
public class FontWidget extends EffectEditor {

    private int textColor = Color.WHITE;
    private Typeface typeface = Typeface.DEFAULT;

    public class TextItem extends Layer {
        private String text;
        /**
         * Field initialisers run after super(null), so a new item copies the widget's colour and
         * typeface as they stand at creation; later changes reach it only through the setters
         * below.
         */
        private int color = textColor;
        private Typeface face = typeface;

        TextItem(String text) {
            super(null);
            this.text = text;
            render();
        }

        public void setText(String text) {
            this.text = text;
            render();
        }

        public String getText() {
            return text;
        }

        /** Draws the text into the layer's bitmap, keeping the layer's centre where it was. */
        private void render() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The size is 32 density-independent pixels, so with density 2 it is 64 px.
            paint.setTextSize(32 * context.getResources().getDisplayMetrics().density);
            paint.setColor(color);
            paint.setTypeface(face);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Clamping to 1 keeps createBitmap from failing on a zero size, as for an empty string
            // where measureText gives 0.
            int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
            Bitmap old = getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing the baseline at -ascent puts the top of the tallest glyph at y 0, since
            // ascent is negative.
            new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
            if (old != null) {
                // Shifts by half the size change: an old width of 100 and a new width of 60 give
                // +20, so the narrower bitmap stays centred. The first render has no old bitmap
                // and is not shifted.
                getMatrix().preTranslate((old.getWidth() - width) / 2f, (old.getHeight() - height) / 2f);
            }
            setBitmap(bitmap);
        }
    }

    public FontWidget(Context context) {
        super(context);
    }

    public TextItem getCurrentItem() {
        return (TextItem) getCurrentLayer();
    }

    public boolean addText(String text, float scale) {
        return addLayer(new TextItem(text), scale);
    }

    public void setTextColor(int color) {
        textColor = color;
        TextItem item = getCurrentItem();
        if (item != null) {
            // The bitmap holds drawn pixels, so the item must render again before the new colour
            // shows.
            item.color = color;
            item.render();
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        TextItem item = getCurrentItem();
        if (item != null) {
            item.face = this.typeface;
            item.render();
        }
    }

    public void syncMatrix() {
        refreshLayout();
    }

    public void setSelectState(boolean editing, boolean keepSelection) {
        setEditState(editing, keepSelection);
    }

    /** Moves the selected text by a distance in view coordinates. */
    public void translate(float dx, float dy) {
        scroll(-dx, -dy);
    }

    public int getTextCount() {
        return getCount();
    }

    public void setEffectListener(EffectListener listener) {
        setListener(listener);
    }
}
