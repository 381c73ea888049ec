/*
 * Shows the bitmap held by EditParams on a canvas and exports it back at the image's own
 * resolution. setViewSize must run before updateMatrix, which fits the image centered into the
 * view and then appends the caller's matrix. draw paints with that combined matrix, and
 * exportBitmap inverts it. Image content lives in EditParams, while this engine keeps only the
 * geometry. Touch input is not handled.
 */
package com.cydelor.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.BitmapUtil;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * Engine that displays and exports the edited photo
 */

public class PhotoEditEngine implements EditEngine {

    /**
     * Owns the edited bitmap; getEditBitmap, updateImage, release and refresh all delegate to it.
     */
    protected EditParams editor;
    protected Context context = null;
    /**
     * Maps image pixels to view pixels; stays identity until updateMatrix succeeds.
     */
    protected Matrix matrix = null;
    protected RectF viewRect = null;
    /**
     * Null until updateMatrix runs with a view size and a bitmap; afterwards it holds the image
     * bounds in view coordinates.
     */
    protected RectF imageRect = null;

    public PhotoEditEngine(Context context, EditParams editor) {
        this.context = context;
        this.editor = editor;
        matrix = new Matrix();
    }

    @Override
    public EditParams getParams() {
        return editor;
    }

    @Override
    public void setViewSize(int dispViewWidth, int dispViewHeight) {
        EditLog.debug("PhotoEditEngine", "setDispViewSize %d,%d", dispViewWidth, dispViewHeight);

        viewRect = new RectF(0, 0, dispViewWidth, dispViewHeight);
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        // With no view size or no bitmap the call does nothing, and the previous matrix stays in
        // use.
        if (viewRect != null && getEditBitmap() != null) {
            imageRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());
            this.matrix.reset();
            // Example: a 2000x1000 image in a 1000x1000 view scales by 0.5 to 1000x500 and is
            // shifted down 250 to center it.
            this.matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
            // postConcat applies the caller's matrix after the fit, so it works in view
            // coordinates.
            this.matrix.postConcat(matrix);
            // Overwrites imageRect with the mapped bounds; in the example above this gives (0,
            // 250, 1000, 750).
            this.matrix.mapRect(imageRect);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getEditBitmap() != null) {
            canvas.drawBitmap(getEditBitmap().getBitmap(), matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTranslate(float dx, float dy) {
    }

    @Override
    public synchronized boolean updateImage(Bitmap image) {
        EditLog.debug("PhotoEditEngine", "updateImage start");
        boolean ret = false;
        // A null image leaves the editor unchanged and returns false.
        if (image != null) {
            Bitmap bitmap = BitmapUtil.copy(image);
            editor.setBitmap(bitmap);
            EditLog.debug("PhotoEditEngine", "updateImage end");

            ret = true;
        }
        return ret;
    }

    @Override
    public void setShowOrigin(boolean isOrigin) {
        getEditBitmap().setShowOrigin(isOrigin);
    }

    @Override
    public Bitmap exportBitmap() {
        Bitmap resultBuf = null;
        if (getEditBitmap() != null) {
            // The output uses the bitmap's own pixel size, whatever the current zoom.
            resultBuf = Bitmap.createBitmap( getEditBitmap().getWidth(), getEditBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBuf);
            Matrix invertMatrix = new Matrix();
            // The inverse matrix maps imageRect, which is in view coordinates, back to (0, 0,
            // width, height), so the full image fills the output. This relies on updateMatrix
            // having set imageRect.
            matrix.invert(invertMatrix);
            canvas.setMatrix(invertMatrix);
            canvas.drawBitmap( getEditBitmap().getBitmap(), null, imageRect, null);
        }
        return resultBuf;
    }

    @Override
    public EditBitmap getEditBitmap() {
        return this.editor.getEditBitmap();
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public void release() {
        editor.onRelease();
    }

    public RectF getImageRect() {
        return imageRect;
    }

    public void refresh() {
        this.editor.refreshEdit();
    }

}
