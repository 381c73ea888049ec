/*
 * Computes where to draw a watermark. Each method sizes the mark from image or texture dimensions
 * divided by the watermark's scale, keeps the bitmap's aspect ratio and places the mark near a
 * lower corner. The filter variants use the watermark's own offsets and the static mode. The
 * collage variants derive a margin from the computed size instead. getFilterWatermarkMatrix builds
 * on getFilterWatermarkPosition.
 */
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Space arrangement watermark
 */
public class WatermarkUtil {

    public static final int MODE_SWEETSELIFE = 1;
    public static final int MODE_SWEETSNAP = 2;
    public static String SP_NAME = "config_pref";
    public static String KEY_WATERMARK_THUMB1 = "key_watermark_new_thumb1";
    public static String KEY_WATERMARK_THUMB2 = "key_watermark_new_thumb2";
    public static String KEY_WATERMARK_THUMB3 = "key_watermark_new_thumb3";
    public static String KEY_WATERMARK_THUMB4 = "key_watermark_new_thumb4";
    public static String KEY_WATERMARK_THUMB5 = "key_watermark_new_thumb5";

    /**
     * Static and shared by all callers; only MODE_SWEETSNAP changes getFilterWatermarkPosition,
     * and any other value takes the default branch.
     */
    private static int mMode = MODE_SWEETSELIFE;

    public static void setMode(int mode) {
        mMode = mode;
    }


    public static Rect getFilterWatermarkPosition(Resources resources, Watermark watermark, Rect imageRect, Rect textureRect) {
        int imageWidth = imageRect.width();
        int imageHeight = imageRect.height();
        // Example: a 1080x1920 image with scale 30 gives (2160+1920)/30 = 136; a 300x100 bitmap
        // then gives width 408, and offsets 30 and 20 scale by 408/300 to left 40 and bottom 27.
        int watermarkHeight = (int) ((imageWidth * 2 + imageHeight) / watermark.mScale);
        int watermarkWidth = watermarkHeight * watermark.getWidth(resources) / watermark.getHeight(resources);
        int left = (int) (watermark.mLeft * (watermarkWidth * 1.0f / watermark.getWidth(resources)));
        int bottom = (int) (watermark.mBottom * (watermarkWidth * 1.0f / watermark.getWidth(resources)));
        if (mMode == MODE_SWEETSNAP) {
            // Centres the image vertically in the texture by adding half the spare texture height,
            // then lifts the mark bottom pixels above the image's lower edge.
            return new Rect(left + textureRect.left,
                    imageHeight + textureRect.top - bottom - watermarkHeight + (textureRect.height() - imageHeight) / 2,
                    left + watermarkWidth + textureRect.left,
                    imageHeight + textureRect.top - bottom + (textureRect.height() - imageHeight) / 2);
        } else {
            return new Rect(left + textureRect.left,
                    imageRect.bottom - watermarkHeight - bottom,
                    left + watermarkWidth + textureRect.left,
                    imageRect.bottom - bottom);
        }
    }

    public static Matrix getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect imageRect) {
        Matrix matrix = new Matrix();
        Rect watermarkRect = getFilterWatermarkPosition(resources, watermark, imageRect, imageRect);
        // With imageRect passed as both rectangles, the 408x136 mark in a 1080x1920 image gives
        // scales of about 2.65 and 14.12; the translation divides the mark's left and top by its
        // own width and height.
        matrix.postScale(1.0f * imageRect.width() / watermarkRect.width(), 1.0f * imageRect.height() / watermarkRect.height());
        matrix.postTranslate(-1.0f * watermarkRect.left / watermarkRect.width(), -1.0f * watermarkRect.top / watermarkRect.height());
        return matrix;
    }


    public static RectF getCollageWatermarkPosition(int textureWidth, int textureHeight, Watermark watermark, Resources resources) {
        int watermarkWidth = watermark.getWidth(resources);
        int watermarkHeigh = watermark.getHeight(resources);
        int height = (int) ((textureWidth * 2 + textureHeight) / watermark.mScale);
        int width = watermarkWidth * height / watermarkHeigh;
        int left = width / 10;
        // left doubles as the bottom gap. Example: a 1080x1080 texture with scale 30 gives height
        // 108, a 300x100 bitmap gives width 324, left 32 and top 940.
        int top = textureHeight - height - left;
        return new RectF(left, top, left + width, top + height);
    }

    public static RectF getCollageWatermarkPosition(int textureWidth, float photoRatio, Watermark watermark, Resources resources) {
        int watermarkWidth = watermark.getWidth(resources);
        int watermarkHeigh = watermark.getHeight(resources);
        // The size formula takes textureWidth*photoRatio as the image height, while top is
        // measured from textureWidth; 1080 with ratio 0.75 gives height (1620+1080)/30 = 90.
        int height = (int) (((int) (textureWidth * photoRatio) * 2 + textureWidth) / watermark.mScale);
        int width = watermarkWidth * height / watermarkHeigh;
        int left = width / 10;
        int top = textureWidth - height - left;
        return new RectF(left, top, left + width, top + height);
    }


    public static RectF getCollageWatermarkPositionForModeView(int textureWidth, float photoRatio, Watermark watermark, Resources resources, RectF modeViewSize) {
        int watermarkWidth = watermark.getWidth(resources);
        int watermarkHeight = watermark.getHeight(resources);
        int photoWidth;
        int photoHeight;
        // A ratio of at least 1 fits the photo to the view width; otherwise it fits the photo to
        // the view height.
        if (photoRatio >= 1) {
            photoWidth = (int) modeViewSize.width();
            photoHeight = (int) (photoWidth / photoRatio);
        } else {
            photoHeight = (int) modeViewSize.height();
            photoWidth = (int) (photoHeight * photoRatio);
        }
        int height = (int) ((photoWidth * 2 + photoHeight) / (watermark.mScale * 1.3f));
        int width = watermarkWidth * height / watermarkHeight;
        int margin = (width + height) / 10;
        // Example: a 1000x800 view at top 100 with ratio 1.25, scale 30 and a 300x100 bitmap gives
        // height 2800/39 = 71, width 213, margin 28, left 759 and top 801.
        int left = photoRatio >= 1 ? photoWidth - width - margin : (int) ((photoWidth + modeViewSize.width()) / 2 - width - margin);
        int top = photoRatio >= 1 ? (int) ((photoHeight + modeViewSize.height()) / 2 - height - margin + modeViewSize.top) : (int) (photoHeight - height - margin + modeViewSize.top);
        return new RectF(left, top, left + width, top + height);
    }


}
