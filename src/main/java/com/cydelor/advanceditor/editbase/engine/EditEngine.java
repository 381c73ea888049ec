package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * An editor engine: shows, changes and exports the photo of its params. The abstract methods are
 * the ones PhotoEditEngine implements; the defaults give the other names that the views and the
 * engine subclasses use, each handing on to the next, so every name reaches the same work.
 */
public interface EditEngine {

    EditParams getParams();

    void setViewSize(int width, int height);

    void updateMatrix(Matrix matrix);

    void draw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event);

    void onReset();

    void onTranslate(float dx, float dy);

    boolean updateImage(Bitmap image);

    void setShowOrigin(boolean isOrigin);

    Bitmap exportBitmap();

    EditBitmap getEditBitmap();

    Matrix getMatrix();

    boolean isTouchable();

    void release();

    default void setDisplaySize(int width, int height) {
        onSizeChanged(width, height);
    }

    default void onSizeChanged(int width, int height) {
        setViewSize(width, height);
    }

    default void setScaleMatrix(Matrix matrix) {
        onMatrixChanged(matrix);
    }

    default void onMatrixChanged(Matrix matrix) {
        applyMatrix(matrix);
    }

    default void applyMatrix(Matrix matrix) {
        updateMatrix(matrix);
    }

    default void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    default void drawContent(Canvas canvas) {
        draw(canvas);
    }

    default Bitmap getResult() {
        return renderResult();
    }

    default Bitmap renderResult() {
        return exportBitmap();
    }

    /** The result becomes the photo being edited. */
    default void commit(Bitmap result) {
        updateImage(result);
    }

    default boolean isEdited() {
        return hasContent();
    }

    default boolean hasContent() {
        return hasStamps();
    }

    default boolean hasStamps() {
        return false;
    }

    /** Drops what was shown but not applied: the photo goes back to the history's current step. */
    default void revert() {
        getParams().refreshEdit();
    }

    default void reset() {
        onReset();
    }

    default void setShowOriginal(boolean isOrigin) {
        setShowOrigin(isOrigin);
    }

    default void onScale(float ratio, float scale) {
    }

    default Matrix getDisplayMatrix() {
        return getMatrix();
    }

    default EditParams getEditor() {
        return getParams();
    }

    default void setImage(Bitmap image) {
        updateImage(image);
    }

    default void setHidden(boolean hidden) {
        setWidgetHidden(hidden);
    }

    default void setWidgetHidden(boolean hidden) {
    }

    default void onScroll(float dx, float dy) {
        translateFont(dx, dy);
    }

    default void translateFont(float dx, float dy) {
        onTranslate(dx, dy);
    }

    default EditBitmap getImage() {
        return getEditBitmap();
    }

    default EditBitmap getSourceImage() {
        return getEditBitmap();
    }
}
