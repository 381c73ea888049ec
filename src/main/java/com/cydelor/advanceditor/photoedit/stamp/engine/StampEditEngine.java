/*
 * Adds stamp layers, held in an EffectEditor, on top of the base photo engine, plus an optional
 * eraser that edits the current layer's bitmap. Size and matrix changes fit the image into the
 * view and pass both rectangles to the layer manager. Each draw paints the base image and then the
 * layers. While the eraser is on, each draw first composes its strokes and swaps the result into
 * the current layer. Touches go to the eraser when it is on, and otherwise to the layers.
 * renderResult redraws the image and the layers at full bitmap resolution through the inverse view
 * matrix.
 */
package com.cydelor.advanceditor.photoedit.stamp.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.effect.layer.EffectEditor;
import com.cydelor.advanceditor.photoedit.effect.layer.StampMaterial;
import com.cydelor.advanceditor.photoedit.stamp.eraser.StickEraserManager;

/**
 * 贴纸编辑引擎
 */

public class StampEditEngine extends PhotoEditEngine {

    /* 当前是否隐藏 */
    private boolean widgetHidden = false;
    /**
     * Holds every stamp layer; it is created in the constructor and is not reassigned in this
     * class.
     */
    private EffectEditor layerManager;
    /**
     * Created lazily on the first enable and then kept; disabling only resets it.
     */
    private StickEraserManager eraser;

    /**
     * Decides both whether onDraw composes eraser output and whether touches go to the eraser.
     */
    private boolean eraserEnabled = false;

    public StampEditEngine(Context context, EditParams params) {
        super(context, params);

        layerManager = new EffectEditor(this.context);
    }

    /**
     * Fits the whole bitmap inside viewRect, centred with its aspect ratio kept, and stores that
     * mapping in matrix. For example, a 2000x1000 image in a 1000x1000 view gets scale 0.5 and
     * imageRect (0,250)-(1000,750).
     */
    private void refreshWidgetSize() {

        // Needs both the view size (from onSizeChanged) and the image (from updateImage), so it is
        // called from both paths and only the later call does the work.
        if (this.viewRect == null || getImage() == null) {
            EditLog.debug("StampEditEngine", "refreshWidgetSize null ----->");
            return;
        }

        imageRect = new RectF(0, 0, getImage().getWidth(), getImage().getHeight());
        matrix.reset();
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        // Converts imageRect in place from bitmap pixels to view coordinates.
        matrix.mapRect(imageRect);

        layerManager.setImageRect(imageRect);
        layerManager.setViewRect(viewRect);

        EditLog.debug("StampEditEngine", "refreshWidgetSize normal ----->");
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);

        refreshWidgetSize();
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {

        // Returns before super, so no part of the matrix update runs until the view and image are
        // both known.
        if (this.viewRect == null || getImage() == null) {
            return;
        }

        super.onMatrixChanged(matrix);

        // The layers get the rectangles as the base class left them, then are laid out again.
        layerManager.setImageRect(imageRect);
        layerManager.setViewRect(viewRect);

        layerManager.refreshLayout();
    }

    /**
     * Synchronized on the same lock as updateImage, so the image cannot be swapped in the middle
     * of a frame.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {

        if (getImage() == null) {
            return;
        }

        super.onDraw(canvas);

        // Hiding affects only the stamps; the base image has already been drawn by super.
        if (widgetHidden) {
            return;
        }

        // getOutputBitmap returns a fresh copy, so the layer gets a new bitmap each frame while
        // the eraser keeps its own output canvas.
        if (eraser != null && eraserEnabled) {
            eraser.composeStrokes();
            Bitmap output = eraser.getOutputBitmap();
            if (output != null) {
                layerManager.getCurrentLayer().setBitmap(output);
            }
        }

        layerManager.draw(canvas);
    }

    /**
     * With the eraser on, every event is consumed. Otherwise, an event the layers don't handle
     * switches stamp editing off and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (eraser != null && eraserEnabled) {
            eraser.onTouchEvent(event);
            handled = true;
        } else if (layerManager.onTouchEvent(event)) {
            handled = true;
        } else {
            setStampsEnabled(false);
        }
        return handled;
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        EditLog.info("StampEditEngine", "updateImage start");

        // A null bitmap leaves the current image and layers untouched.
        if (bitmap == null)
            return false;

        /* 设置图片 */
        super.updateImage(bitmap);

        /* 清空Widget */
        layerManager.clear();

        /* 更新Widget尺寸 */
        refreshWidgetSize();

        EditLog.info("StampEditEngine", "updateImage end");

        return true;
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);

        widgetHidden = hidden;
    }

    /**
     * The result is sized in bitmap pixels. The inverse of the view matrix maps view coordinates
     * back to pixels, so the image drawn into imageRect fills the bitmap exactly, and layers
     * placed in view coordinates land in matching spots. For example, a view scale of 0.5 becomes
     * a scale of 2 here.
     */
    @Override
    public Bitmap renderResult() {

        if (getImage() == null) {
            return null;
        }

        // 创建结果Bitmap
        Bitmap mResult = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), Bitmap.Config.ARGB_8888);
        // 使用Canvas写入
        Canvas mCanvas = new Canvas(mResult);
        // 矩阵的逆矩阵
        Matrix matrixInverse = new Matrix();
        matrix.invert(matrixInverse);
        // 使用相反的矩阵
        mCanvas.setMatrix(matrixInverse);
        // 绘制图片Bitmap
        mCanvas.drawBitmap(getImage().getBitmap(), null, imageRect, null);

        // 绘制贴图
        layerManager.setEditState(false, false);
        layerManager.draw(mCanvas);

        return mResult;
    }


    @Override
    public void onScroll(float distanceX, float distanceY) {
        layerManager.scroll(distanceX, distanceY);
    }

    @Override
    public boolean hasStamps() {
        // The null check keeps this callable even if the layer manager is absent.
        return this.layerManager != null && this.layerManager.getCount() > 0;
    }

    @Override
    public void reset() {
        super.reset();

        layerManager.clear();

    }

    @Override
    public void release() {

        layerManager.release();

    }

    /**
     * Enabling re-reads the current layer's bitmap each time. Disabling resets the eraser but
     * keeps the instance for reuse.
     */
    public void setEraserEnabled(boolean eraser) {
        this.eraserEnabled = eraser;
        if (eraser) {
            prepareEraser();
        } else {
            if (this.eraser != null) {
                this.eraser.reset();
            }
        }
    }

    public boolean isEraserEnabled() {
        return eraserEnabled;
    }

    private void prepareEraser() {
        if (eraser == null) {
            eraser = new StickEraserManager(context);
        }
        // Expects a current layer to exist.
        Bitmap mImg = layerManager.getCurrentLayer().getBitmap();
        if (mImg != null) {
            // The layer matrix lets the eraser map screen touches into the layer bitmap's pixels.
            eraser.setImage(mImg, layerManager.getCurrentLayer().getMatrix());
        }
    }

    public void setBrushMode(boolean mode) {
        if (eraser != null) {
            eraser.setBrushModeFlag(mode);
        }
    }

    /**
     * Puts back the copy the eraser took when it was prepared, undoing what onDraw wrote into the
     * layer. It must run before setEraserEnabled(false), because reset drops that copy.
     */
    public void applyEraserResult() {
        if (eraser != null) {
            Bitmap result = eraser.getOriginBitmap();
            if (result != null) {
                layerManager.getCurrentLayer().setBitmap(result);
            }
        }
    }

    /**
     * @param size, 0-1, from small to large.
     */
    public void setEraserSize(float size) {
        if (eraser != null) {
            eraser.setStrokeSize(size);
        }
    }

    public void setStampsEnabled(boolean enable) {
        layerManager.setEditState(enable, enable);
    }

    public void deselectStamps() {
        layerManager.setEditState(false, true);
    }

    public boolean addBitmapStamp(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // Screen density is divided by 2 for bitmaps narrower than 250 px and by 4 otherwise. At
        // density 3, a 200 px wide bitmap gets 1.5 and an 800 px one gets 0.75.
        float scaleRatio = context.getResources().getDisplayMetrics().density / (bitmap.getWidth() < 250 ? 2.0f : 4.0f);
        return layerManager.addBitmap(bitmap, scaleRatio);
    }

    public boolean addStamp(StampMaterial stamp) {
        if (stamp == null) {
            return false;
        }
        // Materials are added at their own scale.
        return layerManager.addStamp(stamp, 1.0f);
    }

    public int getStampCount() {
        if (layerManager == null) {
            return 0;
        }
        return layerManager.getCount();
    }


    public void setLayerListener(EffectEditor.EffectListener listener) {
        this.layerManager.setListener(listener);
    }
}
