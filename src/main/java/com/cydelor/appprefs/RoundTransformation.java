/*
 * Glide transformation that paints the source through a BitmapShader onto an ARGB_8888 bitmap,
 * rounding the corners selected by cornerType. computeSize writes the width, height and radius
 * fields, and drawCornerShape then reads them. Because that state lives on the instance between
 * the two calls, transform is synchronized. A cornerType of -1 draws a circle, and any code
 * without its own case rounds all four corners.
 */
package com.cydelor.appprefs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cydelor.common.utils.Logger;

import java.security.MessageDigest;

/**
 * 对图片进行圆角处理；
 */

public class RoundTransformation extends BitmapTransformation {

    private static final String TAG = "RoundTransformation";
    /**
     * Working radius in pixels. computeSize recomputes it from baseRadius on each transform, so
     * the scaling done for one image does not carry over to the next.
     */
    private float radius = 0.0f;
    private final float baseRadius;
    private int cornerType;
    private int width, height;
    public RoundTransformation(Context context, float radiusDp) {
        this(context, radiusDp, 0);
    }

    public RoundTransformation(Context context, float radiusDp, int cornerType) {
        super(context);
        //px
        this.radius = this.baseRadius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
        this.cornerType = cornerType;

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @Override
    protected synchronized Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        if (source == null) {
            return null;
        }
        Logger.d(TAG, "ori w  " + source.getWidth() + " ori h  " + source.getHeight() + " outWidth  " + outWidth + " outHeight  " + outHeight);

        // Must run before drawCornerShape, which draws with the sizes set here.
        computeSize(source.getWidth(), source.getHeight(), outWidth, outHeight);

        // The pool may return null, in which case a new bitmap is created.
        final Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Bitmap result = bitmap;

        if (result == null) {
            Logger.d(TAG, "bitmap null");
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Alpha keeps the pixels outside the drawn shape transparent.
        result.setHasAlpha(true);

        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader has no matrix, so the source is drawn unscaled from its top-left corner. When
        // width or height is smaller than the source, only the top-left region appears.
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);

        drawCornerShape(canvas, paint);

        return result;
    }

    private void computeSize(int oriW, int oriH, int outWidth, int outHeight) {
        radius = baseRadius;
        if (outHeight > 0 && outWidth > 0) {
            // -1 表示画圆
            if (cornerType == -1) {

                // The circle's side is the smallest of the four dimensions. For example, a 400x300
                // source with a 200x250 target gives 200, and integer division gives a radius of
                // 100.
                width = height = Math.min(Math.min(oriH, oriW), Math.min(outWidth, outHeight));
                radius = width / 2;
            } else {

                // Clips to the target size and then trims one side to the target's aspect ratio.
                // For example, a 150x800 source with a 200x100 target first gives 150x100; the
                // ratio 1.5 is not above 2.0, so height becomes 75 and the radius is scaled by
                // 150/200.
                width = Math.min(oriW, outWidth);
                height = Math.min(oriH, outHeight);
                float cra = (1.0f * outWidth) / outHeight;
                float calCra = (1.0f * width) / height;
                if (calCra > cra) {//过宽
                    width = (int) (height * cra);

                } else {//过高
                    height = (int) (width / cra);
                }

                //计算半径
                radius = radius * width / outWidth;

            }
        } else {
            // A target width or height that is not positive, such as Glide's original-size marker,
            // falls back to the source size.
            if (cornerType == -1) {
                width = height = Math.min(oriW, oriH);
                radius = width / 2;
            } else {
                width = oriW;
                height = oriH;
            }
        }
        Logger.d(TAG, "w  " + width + " h  " + height + " radius  " + radius + " cornerType  " + cornerType);

    }

    /**
     * Each rounded corner is drawn as a round rect that spans 2×radius toward that corner. Plain
     * rectangles then fill the rest, so the corners they cover stay square.
     */
    private void drawCornerShape(Canvas canvas, Paint paint) {

        float fWidth = width;
        float fHeight = height;
        float doubleRadius = radius * 2;

        switch (cornerType) {
            // Rounds only the top-left corner; 10, 100 and 1000 do the same for top-right,
            // bottom-left and bottom-right.
            case 1:
                canvas.drawRoundRect(new RectF(0f, 0f, doubleRadius, doubleRadius), radius, radius, paint);
                canvas.drawRect(new RectF(0f, radius, radius, fHeight), paint);
                canvas.drawRect(new RectF(radius, 0f, fWidth, fHeight), paint);
                break;
            case 10:
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, 0f, fWidth, doubleRadius), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth - radius, fHeight), paint);
                canvas.drawRect(new RectF(fWidth - radius, radius, fWidth, fHeight), paint);
                break;
            case 100:
                canvas.drawRoundRect(new RectF(0f, fHeight - doubleRadius, doubleRadius, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth , fHeight - radius), paint);
                canvas.drawRect(new RectF(radius, fHeight - radius, fWidth, fHeight), paint);
                break;
            case 1000:
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, fHeight - doubleRadius, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth - radius, fHeight), paint);
                canvas.drawRect(new RectF(fWidth - radius, 0f, fWidth, fHeight - radius), paint);
                break;
            // 1001 rounds top-left and bottom-right, and 110 rounds top-right and bottom-left.
            case 1001:
                canvas.drawRoundRect(new RectF(0f, 0f, doubleRadius, doubleRadius), radius, radius, paint);
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, fHeight - doubleRadius, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, radius, fWidth - radius, fHeight), paint);
                canvas.drawRect(new RectF(radius, 0f, fWidth, fHeight - radius), paint);
                break;
            case 110:
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, 0f, fWidth, doubleRadius), radius, radius, paint);
                canvas.drawRoundRect(new RectF(0f, fHeight - doubleRadius, doubleRadius, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth - radius, fHeight - radius), paint);
                canvas.drawRect(new RectF(radius, radius, fWidth, fHeight), paint);
                break;
            // Rounds every corner except bottom-right.
            case 111:
                canvas.drawRoundRect(new RectF(0f, 0f, fWidth, doubleRadius), radius, radius, paint);
                canvas.drawRoundRect(new RectF(0f, 0f, doubleRadius, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(radius, radius, fWidth, fHeight), paint);
                break;
            // The 2×radius-wide right band rounds top-right and bottom-right.
            case 1002:
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, 0f, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth - radius, fHeight), paint);
                break;
            // 1003 leaves bottom-left square, 1005 leaves top-right square, and 1006 leaves
            // top-left square.
            case 1003:
                canvas.drawRoundRect(new RectF(0f, 0f, fWidth, doubleRadius), radius, radius, paint);
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, 0f, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, radius, fWidth - radius, fHeight), paint);
                break;
            case 1005:
                canvas.drawRoundRect(new RectF(0f, 0f, doubleRadius, fHeight), radius, radius, paint);
                canvas.drawRoundRect(new RectF(0f, fHeight - doubleRadius, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(radius, 0f, fWidth, fHeight - radius), paint);
                break;
            case 1006:
                canvas.drawRoundRect(new RectF(0f, fHeight - doubleRadius, fWidth, fHeight), radius, radius, paint);
                canvas.drawRoundRect(new RectF(fWidth - doubleRadius, 0f, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth - radius, fHeight - radius), paint);
                break;
            // 101 rounds the left side, 11 the top side and 1004 the bottom side.
            case 101:
                canvas.drawRoundRect(new RectF(0f, 0f, doubleRadius, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(radius, 0f, fWidth, fHeight), paint);
                break;
            case 11:
                canvas.drawRoundRect(new RectF(0f, 0f, fWidth, doubleRadius), radius, radius, paint);
                canvas.drawRect(new RectF(0f, radius, fWidth, fHeight), paint);
                break;
            case 1004:
                canvas.drawRoundRect(new RectF(0f, fHeight - doubleRadius, fWidth, fHeight), radius, radius, paint);
                canvas.drawRect(new RectF(0f, 0f, fWidth, fHeight - radius), paint);
                break;
            case -1:
            case 0:
            case 1007:
            default:
                canvas.drawRoundRect(new RectF(0f, 0f, fWidth, fHeight), radius, radius, paint);
                break;
        }
    }
}
