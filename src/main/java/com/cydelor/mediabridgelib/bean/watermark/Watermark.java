/*
 * Describes a watermark as two drawable resource ids plus left and bottom offsets and a scale
 * divisor, all fixed at construction through Builder. The size queries decode only the resource
 * bounds, and they do so on each call. getImage decodes the full bitmap. WatermarkUtil combines
 * these sizes with the offsets and scale to place the mark.
 */
package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Watermark {
    public final int mImageResId;
    public final int mThumbResId;
    public final int mLeft;
    public final int mBottom;
    /**
     * The divisor applied to twice the image width plus its height to get the drawn watermark
     * height, so larger values give a smaller mark.
     */
    public final float mScale;

    private Watermark(int imageResId, int thumbResId, int left, int bottom, float scale) {
        mImageResId = imageResId;
        mThumbResId = thumbResId;
        mLeft = left;
        mBottom = bottom;
        mScale = scale;
    }

    public int getWidth(Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, mImageResId, options);
        return options.outWidth;
    }

    public int getHeight(Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, mImageResId, options);
        return options.outHeight;
    }

    public Bitmap getImage(Resources resources) {
        return BitmapFactory.decodeResource(resources, mImageResId);
    }

    public static class Builder {
        private int mImageResId;
        private int mThumbResId;
        /**
         * Offsets are in the watermark bitmap's pixels; WatermarkUtil scales them by the drawn
         * width over the bitmap width.
         */
        private int mLeft = 30;
        private int mBottom = 20;
        private float mScale = 30f;

        public Builder(int imageResId, int thumbResId) {
            mImageResId = imageResId;
            mThumbResId = thumbResId;
        }

        public Builder left(int left) {
            mLeft = left;
            return this;
        }

        public Builder bottom(int bottom) {
            mBottom = bottom;
            return this;
        }

        public Builder scale(float scale) {
            mScale = scale;
            return this;
        }

        public Watermark build() {
            return new Watermark(mImageResId, mThumbResId, mLeft, mBottom, mScale);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Watermark watermark = (Watermark) o;

        // Only the two resource ids take part; offsets and scale are ignored, so builds that
        // differ only in those compare equal.
        if (mImageResId != watermark.mImageResId) return false;
        return mThumbResId == watermark.mThumbResId;

    }

    @Override
    public int hashCode() {
        int result = mImageResId;
        result = 31 * result + mThumbResId;
        return result;
    }
}
