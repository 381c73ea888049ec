/*
 * Applies one colour filter, chosen through setFilter, from the input texture into the fbo.
 * setFilter builds a FilterDrawer from FilterProgramFactory, and render drives it with the current
 * strength, region and rotation. When the drawer is a BlingFilterProgram, render first tries its
 * particle path and only falls back to the normal draw if prepare reports false. While the
 * component is disabled or bypassed, the drawer is still given skipFrame so it can keep per-frame
 * state moving.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.RectF;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.program.RotatableFilterProgram;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.filter.BlingFilterProgram;

public class FilterComponent extends BaseParticleComponent {


    /**
     * Default strength, restored every time a different filter is set.
     */
    private float strength = 0.7f;

    private FilterDrawer filterProgram = null;
    private Filter filter = null;
    private RectF region = null;
    private boolean bypass = false;
    private int orientation = 0;

    public FilterComponent(Context context) {
        super(context, ComponentType.Filter);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void resize(int width, int height) {
        //empty
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setSticker(String path, StickerConfigInfo info) {
        //donothing
    };

    @Override
    public void setFaceData(float[][] faces, float[][] points, float[][] positions, float[][] normals,
            float[][] colors, float[] transforms, boolean flag, int count) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }
        filter = null;
    }

    @Override
    public boolean render() {
        // With no filter or program there is nothing to draw, so the caller gets false.
        if (fbo == null || filterProgram == null || filter == null || texture == null) {
            return false;
        }

        if (!enabled || bypass) {
            // skipFrame receives the texture size even though nothing is drawn, and false tells
            // the caller the fbo was not written.
            filterProgram.skipFrame(texture.getWidth(), texture.getHeight());
            return false;
        }

        boolean particleProcessed = false;
        if (filterProgram instanceof BlingFilterProgram) {
            BlingFilterProgram program = (BlingFilterProgram) this.filterProgram;
            // prepare decides for this frame whether the particle path handles the whole output;
            // on false the normal draw below runs instead.
            particleProcessed = program.prepare(fbo.getWidth(), fbo.getHeight(), flipX);
            if (particleProcessed) {
                program.process(texture.getTexName(), fbo.getTexture().getTexName());
            }
        }

        if (!particleProcessed) {
            // Saved rendering parameters that change over time.
            final FilterDrawer filterProgram = this.filterProgram;
            final float strength = this.strength;

            // Init FBO for current render.
            fbo.bindFrameBuffer();
            filterProgram.activate();

            // The output aspect is width over height, for example 1080/1920 = 0.5625.
            filterProgram.setOutputRatio(1.0F * fbo.getWidth() / fbo.getHeight()); // Change output ratio

            // Update rotation param for RotatableFilterProgram.
            if (filterProgram instanceof RotatableFilterProgram) {
                // In mirror mode the rotation follows the orientation, reversed when flipX is set,
                // with the ratio inverted for portrait angles. For example, orientation 90 with
                // flipX gives setRotation(270, 1.333).
                if (mirror) {
                    float ratio = 0.75f;
                    if (orientation == 270 || orientation == 90) {
                        ratio = 1 / 0.75f;
                    }
                    ((RotatableFilterProgram) filterProgram).setRotation((flipX ? (360 - orientation) : orientation), ratio);
                } else {
                    ((RotatableFilterProgram) filterProgram).setRotation(0, 1.0F * fbo.getWidth() / fbo.getHeight());
                }
            }

            // Set textures for filter.
            filterProgram.setInputTexture(texture);

            // Set rendering parameters that changes over time.
            filterProgram.setStrength(strength);
            filterProgram.setRegion(region);

            // Draw the result.
            filterProgram.draw();

            // Finish rendering.
            fbo.unbindFrameBuffer();
        }

        return true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * An equal filter is ignored, so the existing program, its time and the current strength are
     * kept. Any other value recycles the old program first, and null leaves none, which makes
     * render return false. Mirror is applied only when the program is created, so a later mirror
     * change reaches the program only on the next filter change.
     */
    public void setFilter(Filter filter, int atTime) {
        if (this.filter != null && this.filter.equals(filter)) {
            // ignore
            return;
        }

        this.filter = filter;
        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }

        if (filter != null) {
            filterProgram = FilterProgramFactory.createFilterProgram(filter);
            filterProgram.setTime(atTime);

            if (mirror) {
                filterProgram.enableMirror();
            }
        }

        strength = 0.7f;
    }

    /**
     * Set strength.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Get filter.
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Set filter render region.
     */
    public synchronized void setRegion(RectF region) {
        this.region = region;
    }

    /**
     * Get filter render region.
     */
    public RectF getRegion() {
        return region;
    }

    /**
     * Set render params.
     */
    public void setFilterParams(float[] params) {
        // Parameters are sent straight to the current program, so they are lost when setFilter
        // replaces it.
        if (filterProgram != null) {
            filterProgram.setParams(params);
        }
    }

    public float[] getFilterParams() {
        return filterProgram == null ? null : filterProgram.getParams();
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

}
