/*
 * Glide transformation that first lets CenterCrop scale and crop the source to the target size.
 * roundBitmap then repaints that result through a BitmapShader onto an ARGB_8888 bitmap as a
 * single rounded rectangle with the same radius on all four corners.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

/**
 * 从中心进行裁剪并处理圆角；
 */

public class RoundedCenterCrop extends CenterCrop {
    /**
     * Per-instance radius, set by the constructor.
     */
    private float radius = 0.0f;

    public RoundedCenterCrop(Context context, int radiusIntDp) {
        super(context);
        // Converts dp to pixels with the system density, for example 6 dp at density 3.0 gives 18
        // px.
        radius = Resources.getSystem().getDisplayMetrics().density * radiusIntDp;
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source,
                               int outWidth, int outHeight) {

        Bitmap transform = super.transform(pool, source, outWidth, outHeight);
        // A null result from CenterCrop makes roundBitmap return null.
        return roundBitmap(pool, transform);
    }

    private Bitmap roundBitmap(@NonNull BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Same size as the cropped bitmap; if the pool returns none, a new bitmap is created.
        final Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap result = bitmap;
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        // The rectangle covers the whole bitmap, so the shader maps the source pixels one to one
        // and only the corners are clipped.
        final RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        //圆角矩形
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }


}
