/*
 * Extends the photo editing engine with one FontWidget that draws and edits text over the image.
 * When the view size changes, applyMatrix runs or the image is replaced, the fitted image
 * rectangle and the view rectangle are pushed into the widget, keeping text aligned with the
 * image. Touches go to the widget first, and exportBitmap redraws image and text at the source
 * image's full pixel size. Text, colour and typeface setters forward straight to the widget.
 */
package com.cydelor.advanceditor.photoedit.font.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.effect.widget.EffectEditor;
import com.cydelor.advanceditor.photoedit.font.FontWidget;

public class FontEditEngine extends PhotoEditEngine {
    private FontWidget fontWidget;
    // 为true时不绘制Font控件
    private boolean widgetHidden = false;

    public FontEditEngine(Context context, EditParams params) {
        super(context, params);
        fontWidget = new FontWidget(context);
    }

    /**
     * Fits the whole image centred into viewRect, keeping its aspect ratio, then maps imageRect
     * into view coordinates; e.g. a 2000x1000 image in a 1000x1000 view gives scale 0.5 and
     * imageRect (0, 250, 1000, 750). Skipped until both a view size and a source image exist.
     */
    private void refreshWidgetSize() {
        if (viewRect == null || getSourceImage() == null) {
            EditLog.debug("FontEditEngine", "refreshWidgetSize null ----->");
            return;
        }
        imageRect = new RectF(0, 0, getSourceImage().getWidth(), getSourceImage().getHeight());
        matrix.reset();
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect);
        fontWidget.setImageRect(imageRect);
        fontWidget.setViewRect(viewRect);
        EditLog.debug("FontEditEngine", "refreshWidgetSize normal ----->");
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        refreshWidgetSize();
    }

    /**
     * 应用最新的matrix
     * 通知文字控件同时同步最新的矩阵
     */
    @Override
    public void applyMatrix(Matrix m) {
        // Skipped before layout or without an image; otherwise the widget gets both rectangles
        // after the parent has applied m, then resyncs its matrix.
        if (viewRect == null || getSourceImage() == null) {
            return;
        }
        super.applyMatrix(m);
        fontWidget.setImageRect(imageRect);
        fontWidget.setViewRect(viewRect);
        fontWidget.syncMatrix();
    }

    @Override
    public synchronized void drawContent(Canvas c) {
        if (getSourceImage() == null) {
            return;
        }
        super.drawContent(c);

        if (!widgetHidden) {
            fontWidget.draw(c);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the widget does not consume deselects the text and is reported as unhandled.
        if (fontWidget.onTouchEvent(event)) {
            return true;
        }
        setInteractive(false);
        return false;
    }


    /**
     * @return 是否更新成功，更新失败当前Engine依旧可以绘制
     * @Description 父类更新图片，需要更新字体控件矩阵
     */
    @Override
    public synchronized boolean updateImage(Bitmap bmp) {
        EditLog.info("FontEditEngine", "updateImage start");
        if (bmp == null) {
            return false;
        }
        super.updateImage(bmp);
        // Existing text is cleared and the rectangles are recomputed for the new image's size.
        fontWidget.clear();
        refreshWidgetSize();
        EditLog.info("FontEditEngine", "updateImage end");
        return true;
    }

    @Override
    public void setWidgetHidden(boolean hidden) {
        super.setWidgetHidden(hidden);
        widgetHidden = hidden;
    }

    @Override
    public Bitmap exportBitmap() {
        if (getSourceImage() == null)
            return null;
        // The output has the source image's pixel size, whatever the on-screen scale.
        Bitmap r = Bitmap.createBitmap(getSourceImage().getWidth(), getSourceImage().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(r);
        // 计算当前画布的逆向matrix，不斩破坏当前画布矩阵
        Matrix reverseMatrix = new Matrix();
        // Under the inverse, imageRect in view coordinates maps back to (0, 0, width, height),
        // e.g. (0, 250, 1000, 750) at scale 0.5 becomes (0, 0, 2000, 1000).
        matrix.invert(reverseMatrix);
        // 应用逆向矩阵，将Canvas矩阵从窗口坐标系，转换为像素坐标系
        canvas.setMatrix(reverseMatrix);
        // 像素坐标系直接从(0,0)绘制
        canvas.drawBitmap(getSourceImage().getBitmap(), null, imageRect, null);
        // The widget is drawn in its unselected state, which is not restored afterwards.
        fontWidget.setSelectState(false, false);
        // 像素坐标系中进行坐标转化，文字控件与图片坐标系绑定
        fontWidget.draw(canvas);
        return r;
    }


    /**
     * @Description 对外接口，同步控件的移动到文字导出
     */
    @Override
    public void translateFont(float dx, float dy) {
        fontWidget.translate(dx, dy);
    }

    @Override
    public boolean hasContent() {
        // True only when the widget holds at least one text.
        return fontWidget != null && fontWidget.getTextCount() > 0;
    }

    @Override
    public void reset() {
        super.reset();
        fontWidget.clear();
    }

    @Override
    public void release() {
        fontWidget.release();
    }

    public void setInteractive(boolean i) {
        fontWidget.setSelectState(i, i);
    }

    /**
     * Null or empty text is rejected; with no current text item a new one is added, otherwise the
     * current item's text is replaced and true returned.
     */
    public boolean setFontText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (fontWidget.getCurrentItem() == null) {
            return fontWidget.addText(text, 1f);
        }
        fontWidget.getCurrentItem().setText(text);
        return true;
    }

    public void setFontColor(int color) {
        fontWidget.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        fontWidget.setTypeface(typeface);
    }

    public void setFontListener(EffectEditor.EffectListener listener) {
        fontWidget.setEffectListener(listener);
    }
}
