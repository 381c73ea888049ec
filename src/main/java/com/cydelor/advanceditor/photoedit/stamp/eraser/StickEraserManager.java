/*
 * Keeps a stroke mask for one stamp bitmap and produces that bitmap with the masked areas cut out.
 * setImage copies the bitmap, records the layer matrix and its scale, and allocates two bitmaps: a
 * full-size output and a mask sized to the on-screen size. Touch points are mapped through the
 * inverse layer matrix into mask pixels and drawn as one path with the brush or eraser paint.
 * composeStrokes rebuilds the output from the original and cuts it with the mask. reset drops the
 * bitmaps, so setImage must run again before touches or composing have any effect.
 */
package com.cydelor.advanceditor.photoedit.stamp.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔和橡皮擦管理器
 */

public class StickEraserManager {

    /**
     * Points are recorded in mask pixels for each gesture; drawing uses path, not these lists.
     */
    public class Stroke {

        List<Point> points = new ArrayList<>();
        boolean finished = false;
    }

    protected Context context = null;
    /**
     * One path builds up the current gesture and is cleared on ACTION_UP.
     */
    private Path path;

    /**
     * An untouched copy of the layer bitmap; it is both the source for each compose and the
     * restore value.
     */
    private Bitmap originBitmap = null;
    /**
     * The stroke mask, sized to the bitmap's on-screen size rather than its pixel size.
     */
    private Bitmap scaledBitmap = null;
    /**
     * Full-resolution result; it is rewritten in full on each compose.
     */
    private Bitmap outputBitmap = null;

    private Paint brushPaint;
    private Paint eraserPaint;
    private Paint clearPaint;

    // 画笔画布
    private Canvas strokeCanvas;

    // 结果画布
    private Canvas resultCanvas;

    // 笔刷粗细
    private float strokeSize = 20f;

    // 笔刷透明度
    private int maskAlpha = 2;

    private int imageWidth = 0;
    private int imageHeight = 0;

    private RectF imageRect;

    /**
     * On-screen size divided by bitmap size, per axis.
     */
    private float[] scale = new float[]{1.0f, 1.0f};

    /**
     * initPaints reads this only from the constructor, so a later setMode changes updateAlpha but
     * not the paints' transfer modes.
     */
    private int mode = MODE_ERASE;

    private Matrix imageMatrix;

    private int brushMode = MODE_BRUSH;

    /**
     * These values differ from the editor's own mode constants.
     */
    private static final int MODE_BRUSH = 1;
    private static final int MODE_ERASE = 2;

    public StickEraserManager(Context context) {
        this.context = context;
        path = new Path();
        initPaints();
    }

    public void setImage(Bitmap img, Matrix m) {

        // The copy keeps later writes to the layer bitmap from changing the erase source.
        originBitmap = img.copy(Bitmap.Config.ARGB_8888, false);
        imageWidth = originBitmap.getWidth();
        imageHeight = originBitmap.getHeight();
        imageRect = new RectF(0, 0, imageWidth, imageHeight);
        EditLog.info("StickEraserManager", "mBmpOriWidth %s ,mBmpOriHeight %s", imageWidth, imageHeight);

        imageMatrix = new Matrix(m);
        scale = computeScale();

        initBitmaps();

        // Resets the size to the midpoint, replacing any size set before this image was loaded.
        setStrokeSize(0.5f);
    }

    /**
     * The brush is opaque black and the eraser is fully transparent. In erase mode, the brush adds
     * alpha to the mask and the eraser clears it with DST_OUT. In the other mode, the brush draws
     * normally and the eraser uses SRC_OUT.
     */
    private void initPaints() {
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(0xff000000);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth(strokeSize);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(0x00000000);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(strokeSize);


        if (mode == MODE_ERASE) {
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            brushPaint.setXfermode(null);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public Bitmap getOutputBitmap() {
        if (outputBitmap == null) {
            EditLog.info("StickEraserManager", "Out Bitmap is null !");
            return null;
        }
        // Each call returns a new copy, so callers never hold the bitmap behind resultCanvas.
        return outputBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * @param strokeSize From small to large, 0 to 1
     */
    public void setStrokeSize(float strokeSize) {
        this.strokeSize = calcStrokeWidth(strokeSize);

        brushPaint.setStrokeWidth(this.strokeSize);
        eraserPaint.setStrokeWidth(this.strokeSize);
    }

    /**
     * Maps 0..1 linearly onto 5..35 dp, converted to pixels; 0.5 gives 20 dp.
     */
    private float calcStrokeWidth(float input) {
        float min = DensityUtil.dpToPx(context, 5.0f);
        float max = DensityUtil.dpToPx(context, 35.0f);
        return (max - min) * input + min;
    }

    /**
     * Mask dimensions are truncated to whole pixels. For example, a 1000x800 bitmap at scale 0.3
     * gives a 300x240 mask.
     */
    private void initBitmaps() {

        // 用作画布的Bitmap
        outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(outputBitmap);
        resultCanvas.drawColor(Color.TRANSPARENT);

        // 笔刷画布
        scaledBitmap = Bitmap.createBitmap((int) (imageWidth * scale[0]), (int) (imageHeight * scale[1]), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(scaledBitmap);
        strokeCanvas.drawColor(Color.TRANSPARENT);
    }

    public void setBrushModeFlag(boolean brushMode) {
        this.brushMode = brushMode ? MODE_BRUSH : MODE_ERASE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * SRC first replaces every output pixel with the original, so cuts from earlier frames don't
     * build up. DST_OUT then stretches the mask over the full bitmap and removes pixels in
     * proportion to the mask's alpha.
     */
    public void composeStrokes() {
        if (originBitmap != null && outputBitmap != null && scaledBitmap != null) {

            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            resultCanvas.drawBitmap(originBitmap, 0, 0, clearPaint);

            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(scaledBitmap, null, imageRect, clearPaint);
        }
    }

    private Point lastPoint;
    private Point currentPoint;

    private int currentStroke = 0;
    private List<Stroke> strokes = new ArrayList<>();

    public boolean onTouchEvent(MotionEvent event) {

        // Events are still reported as consumed when no image is loaded.
        if (originBitmap == null || outputBitmap == null) {
            return true;
        }

        if (currentPoint == null) {
            currentPoint = new Point();
        }

        if (lastPoint == null) {

            lastPoint = new Point();
        }

        currentPoint = mapToImage((int) event.getX(), (int) event.getY());

        // Downs and moves past the mask's right or bottom edge are dropped, but ACTION_UP always
        // passes so the gesture can end.
        if (event.getAction() != MotionEvent.ACTION_UP
                && (currentPoint.x > imageWidth * scale[0] || currentPoint.y > imageHeight * scale[1])) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //按下
            lastPoint.set(currentPoint.x, currentPoint.y);
            path.moveTo(currentPoint.x, currentPoint.y);

            strokeCanvas.drawPath(path, brushMode == MODE_BRUSH ? brushPaint : eraserPaint);

            Stroke stroke = new Stroke();
            Point point = new Point(currentPoint);
            stroke.points.add(point);
            strokes.add(stroke);
            // currentStroke is updated here but is not read in this class.
            currentStroke = strokes.size() - 1;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //移动
            float dx = Math.abs(currentPoint.x - lastPoint.x);
            float dy = Math.abs(currentPoint.y - lastPoint.y);

            // A 4-pixel threshold, measured in mask pixels from the last drawn point, skips tiny
            // moves. Those moves are still added to the stroke's point list.
            if (dx >= 4 || dy >= 4) {
                path.lineTo(currentPoint.x, currentPoint.y);

                // Called before the draw so the paint colour matches this segment.
                updateAlpha(dx, dy);

                // The whole path is redrawn for each segment, so under ADD the earlier parts of a
                // gesture gain more alpha than later ones.
                strokeCanvas.drawPath(path, brushMode == MODE_BRUSH ? brushPaint : eraserPaint);

                lastPoint.set(currentPoint.x, currentPoint.y);
            }

            if (!strokes.isEmpty()) {
                Stroke stroke = strokes.get(strokes.size() - 1);
                Point point = new Point(currentPoint);
                stroke.points.add(point);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            //抬起
            path.reset();
            path.close();
            strokeCanvas.drawPath(path, brushMode == MODE_BRUSH ? brushPaint : eraserPaint);

            // Each new gesture starts again from the minimum mask alpha.
            maskAlpha = 2;
        }

        return true;
    }

    /**
     * The inverse layer matrix turns a touch into bitmap pixels, and scale then shrinks it to mask
     * pixels. With a scale of 0.5 and an offset of (100,50), touch (200,150) becomes bitmap
     * (200,200) and then mask (100,100).
     */
    private Point mapToImage(int x, int y) {

        Point point;

        // After reset the matrix is null and raw view coordinates are used.
        if (imageMatrix == null) {

            point = new Point(x, y);
        } else {

            float[] p1 = new float[]{x, y};
            float[] p2 = new float[2];

            Matrix m = new Matrix();
            imageMatrix.invert(m);

            m.mapPoints(p2, p1);

            p2[0] *= this.scale[0];
            p2[1] *= this.scale[1];

            point = new Point((int) p2[0], (int) p2[1]);
        }

        return point;
    }

    /**
     * Maps the bitmap bounds through the layer matrix and compares the bounding box size with the
     * pixel size. For example, 400x200 shown at half size gives 200x100, so the scale is 0.5 on
     * each axis.
     */
    private float[] computeScale() {
        float[] scale = new float[]{1.0f, 1.0f};
        if (imageMatrix != null) {
            RectF src = new RectF(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(src);
            EditLog.info("StickEraserManager",
                    "current width %s height %s", src.width(), src.height());
            scale[0] = src.width() / imageWidth;
            scale[1] = src.height() / imageHeight;
        }
        return scale;
    }

    /**
     * The square root is cast to int before dividing by 100, so a segment adds one unit of alpha
     * per full 100 pixels moved. A 300,400 move adds 5, while a 4,4 move adds 0. The total is
     * capped at 255.
     */
    private void updateAlpha(float dx, float dy) {
        if (mode == MODE_ERASE) {
            maskAlpha = (int) Math.sqrt(dx * dx + dy * dy) / 100 + maskAlpha;
            maskAlpha = Math.min(255, maskAlpha);

            EditLog.info("StickEraserManager", "mMaskPaintAlpha " + maskAlpha);

            int alpha = maskAlpha;
            brushPaint.setColor(0x02000000);
            eraserPaint.setColor(alpha << 24);
        } else {
            brushPaint.setColor(0xff000000);
            eraserPaint.setColor(0x00000000);
        }
    }

    /**
     * Only the bitmaps and the matrix are dropped; the canvases stay, but every entry point checks
     * the bitmaps first.
     */
    public void reset() {
        imageMatrix = null;
        originBitmap = null;
        outputBitmap = null;
        scaledBitmap = null;
    }
}
