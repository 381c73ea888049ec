/*
 * Crops the frame to a target aspect ratio. It resizes the output FBO, then draws the input
 * texture through a CropFilter into it. The filter exists only while the ratio differs from the
 * 0.75 default. render returns false without drawing when the filter is absent, so at 0.75 the
 * frame passes on uncropped.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.filter.CropFilter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class CropComponent extends BaseParticleComponent {

    private CropFilter cropFilter = null;

    private float cropRatio = 0.75f;

    public CropComponent(Context context) {
        super(context, ComponentType.Crop);
        initialize(context, false);
    }

    public void setCropRatio(float ratio) {
        if (cropRatio == ratio) {
            return;
        }

        // This is an exact float comparison: only the value 0.75 counts as the default and frees
        // the filter.
        if (ratio != 0.75f) {
            if (cropFilter == null) {
                cropFilter = new CropFilter();
            }
        } else {
            if (cropFilter != null) {
                cropFilter.recycle();
                cropFilter = null;
            }
        }
        cropRatio = ratio;
    }

    @Override
    public void initialize(Context context, boolean body) {
        super.initialize(context, body);
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getTexture2() {
        return super.getTexture2();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (cropFilter != null) {
            cropFilter.recycle();
            cropFilter = null;
        }
    }

    @Override
    public boolean render() {
        if (fbo == null || cropFilter == null)  {
            return false;
        }

        // A ratio of 1 keeps the short side; any other ratio keeps the long side and derives the
        // short side from it. For example, 1280x720 with ratio 1 gives 720x720, and with ratio
        // 0.5625 gives 1280x720; portrait 720x1280 with ratio 0.5 gives 640x1280.
        int width = fbo.getWidth(), height = fbo.getHeight();
        if (cropRatio == 1.f) {
            if (height < width) {
                width = height;
            } else {
                height = width;
            }
        } else {
            if (height < width) {
                height = (int) (width * cropRatio);
            } else {
                width = (int) (height * cropRatio);
            }
        }

        fbo.setTexSize(width, height);
        fbo.bindFrameBuffer();

        cropFilter.setTexture(texture);
        cropFilter.setCropRatio(cropRatio);
        cropFilter.draw();
        fbo.unbindFrameBuffer();
        return true;
    }
}
