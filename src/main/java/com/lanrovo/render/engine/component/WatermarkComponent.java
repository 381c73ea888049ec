/*
 * Draws the input texture with a watermark image overlaid into the assigned framebuffer.
 * setWatermark loads the mark's bitmap into a lazily created renderer. Each render computes a
 * placement matrix for the full input-texture area through WatermarkUtil and draws with it. Until
 * a non-null watermark has been set, render does nothing and returns false.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.lanrovo.render.engine.renderer.WatermarkRender;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class WatermarkComponent extends RenderComponent {

    private Watermark watermark = null;
    private WatermarkRender watermarkRender = null;

    public WatermarkComponent(Context context) {
        super(context, ComponentType.WaterMark);

        init(context, false);
    }

    @Override
    public void init(Context context, boolean multiThread) {
        super.init(context, multiThread);
    }

    @Override
    public void setTexture(Texture t) {
        super.setTexture(t);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (null != watermarkRender) {
            watermarkRender.recycle();
            watermarkRender = null;
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public boolean render() {
        // The renderer only exists after a non-null watermark has been set, so render returns
        // false until then, even when a target and texture are present.
        if (null == fbo || null == watermark || null == texture || null == watermarkRender) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        int w = texture.getWidth();
        int h = texture.getHeight();

        // The region covers the whole input texture, and WatermarkUtil places the mark within
        // those bounds. The matrix is recomputed every frame, so a change in texture size is
        // picked up.
        Rect regionRect = new Rect(0, 0, w, h);
        Matrix matrix = WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark, regionRect);
        watermarkRender.setMatrix(matrix);

        watermarkRender.setTexture(texture);
        watermarkRender.draw();

        fbo.unbindFrameBuffer();
        return true;
    }


    public void setWatermark(Watermark mark) {
        // Setting the same watermark object again returns early, so its bitmap is not fetched and
        // uploaded a second time. Setting null clears the field, which stops render, but the
        // renderer and its last image are kept.
        if (watermark == mark) {
            return;
        }

        watermark = mark;

        if (null != watermark) {
            Bitmap bitmap = watermark.getImage(context.getResources());

            if (null == watermarkRender) {
                // The renderer is created the first time a non-null watermark arrives and is
                // reused for every later mark until release.
                watermarkRender = new WatermarkRender();
            }

            watermarkRender.setImage(bitmap);
        }
    }

}
