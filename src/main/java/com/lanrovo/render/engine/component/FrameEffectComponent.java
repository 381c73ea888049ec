/*
 * Builds a framed image in up to three GPU stages: multi-pass mask filtering, then the background
 * effect plus the frame overlay, then edit operations. It ping-pongs between two private FBOs
 * through fboIndex, so each stage reads the texture of the previous FBO while writing into the
 * other one. The final texture is kept in resultTexture and returned by getOutputTexture. setFrame
 * chooses the mode: an EditFrame switches to the edit filter, while any other frame rebuilds the
 * frame and pass filters and keeps the background effect.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.program.frame.BackgroundFilter;
import com.lanrovo.render.engine.program.frame.EditFilter;
import com.lanrovo.render.engine.program.frame.FrameFilter;
import com.lanrovo.render.engine.program.frame.FrameFilterFactory;
import com.lanrovo.render.engine.program.frame.PassFilter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FrameEffectComponent extends RenderComponent {

    // Frame data.
    private Frame frame;
    private Frame editFrame;
    private boolean editMode = false;
    /**
     * -1 means no operate index is forced onto the edit filter.
     */
    private int operateIndex = -1;

    // Effect filters.
    private BackgroundFilter baseEffect;
    private FrameFilter frameFilter;
    private PassFilter maskFilter;
    private EditFilter editFilter;

    /**
     * Rendering order decides which FBO is written next; each stage applies the modulo before
     * using the index.
     */
    int fboIndex = 0; //0, 1
    private FBO[] fbos = null;
    private Texture resultTexture = null;
    private String scaleType = "fit_center";

    public FrameEffectComponent(Context context) {
        super(context, ComponentType.FrameEffect);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);

        // Two FBOs are enough because each stage reads only the texture of the stage before it.
        fbos = new FBO[2];
        for (int i = 0; i < fbos.length; i++) {
            fbos[i] = new FBO();
            fbos[i].initFBO();
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    /**
     * Release all the resources associated.
     * Must be called on OpenGL thread.
     */
    @Override
    public void release() {
        if (this.baseEffect != null) {
            this.baseEffect.recycle();
            this.baseEffect = null;
        }

        if (this.frameFilter != null) {
            this.frameFilter.recycle();
            this.frameFilter = null;
        }

        if (this.maskFilter != null) {
            this.maskFilter.recycle();
            this.maskFilter = null;
        }

        if (this.editFilter != null) {
            this.editFilter.recycle();
            this.editFilter = null;
        }

        for (FBO fboLocal: fbos) {
            fboLocal.uninitFBO();
        }

        fbos = null;

        // Filters shared through the factory are freed last, after every filter held here has been
        // recycled.
        FrameFilterFactory.releaseAll();
    }


    /**
     * Load frame configurations.
     *
     * @param frame
     */
    public void setFrame(Frame frame) {
        // A crop-only frame just sets the scale type.
        if (frame != null && frame.isOnlyForCrop()) {
            setScaleType(frame.getScaleType());
            return;
        }

        this.frame = frame;
        if (this.frame instanceof EditFrame) {
            if (this.editFilter == null) {
                // The edit filter is created only once and then reused for later EditFrames.
                this.editFilter = FrameFilterFactory.createEditFilter(this.frame);
            }
            this.editFrame = this.frame;
            this.editMode = true;
        } else {
            // Try to create basic stuff.
            if (this.baseEffect == null) {
                this.baseEffect = FrameFilterFactory.createBackgroundFilter();
            }

            // Release any filter that is owned by current frame.
            if (this.frameFilter != null) {
                this.frameFilter.recycle();
                this.frameFilter = null;
            }
            // Frame and pass filters are rebuilt on every call while the background effect is
            // kept. The scale type is taken from the frame when there is one.
            this.frameFilter = FrameFilterFactory.createFrameFilter(this.frame);
            if (this.frame != null) {
                this.scaleType = this.frame.getScaleType();
            }

            if (this.maskFilter != null) {
                this.maskFilter.recycle();
                this.maskFilter = null;
            }
            this.maskFilter = FrameFilterFactory.createPassFilter(this.frame);
        }
    }

    /**
     * Only the edit filter and editFrame change; frame and editMode stay as they are, so the edit
     * filter runs with the current frame.
     */
    public void setEditFrame(EditFrame editFrame) {
        if (this.editFilter == null) {
            this.editFilter = FrameFilterFactory.createEditFilter(editFrame);
        }
        this.editFrame = editFrame;
    }

    public int getOperateIndex() {
        return operateIndex;
    }

    public void setOperateIndex(int index) {
        operateIndex = index;
    }

    /**
     * Set the scale type and recreate the frame filter with it.
     *
     * @param scaleType
     */
    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;

        if (frameFilter != null) {
            frameFilter.recycle();
            frameFilter = null;
        }

        frameFilter = FrameFilterFactory.createFrameFilter(frame);
        frameFilter.setScaleType(this.scaleType);
        editMode = false;
    }

    public boolean isCenterCrop() {
        return scaleType.equals("center_crop");
    }

    @Override
    public boolean render() {
        if (!enabled || fbo == null || texture == null) {
            return false;
        }

        // Without a frame the whole chain is skipped, yet true is still returned.
        Texture inputtex = texture;
        if (frame != null) {
            Texture tex1 = applyPasses(inputtex);
            Texture tex2 = applyFrameFilters(inputtex, tex1);
            resultTexture = applyEditFilter(tex2);
        }

        return true;
    }

    @Override
    public Texture getOutputTexture() {
        return resultTexture != null ? resultTexture : super.getOutputTexture();
    }

    /**
     * Each pass is drawn at the fbo size, and its output feeds the next pass. Starting with
     * fboIndex 0, three passes write into FBOs 0, 1 and 0, and the third pass reads FBO 1. With no
     * mask filter or zero passes, the input is returned unchanged.
     */
    private synchronized Texture applyPasses(Texture input) {
        Texture resultTexture = input;
        if (maskFilter != null) {
            for (int i = 0; i < maskFilter.getPassCount(); i++) {
                fboIndex = fboIndex % fbos.length;
                fbos[fboIndex].setTexSize(fbo.getWidth(), fbo.getHeight());

                fbos[fboIndex].bindFrameBuffer();
                maskFilter.setInputTexture(resultTexture);
                maskFilter.setPassIndex(i);
                maskFilter.preparePass();
                maskFilter.draw();
                fbos[fboIndex].unbindFrameBuffer();

                // Tip: Recreate resultTexture for applying next pass filter.
                resultTexture = fbos[fboIndex].getTexture();
                fboIndex ++;
            }
        }

        return resultTexture;
    }

    /**
     * Both draws go into one square target sized to the longer side; for example, 720x1280 uses
     * 1280x1280. The background is drawn from the pass output, then the frame is drawn from the
     * original input over it. If either filter is missing, the original input is returned, not the
     * pass output.
     */
    private synchronized Texture applyFrameFilters(Texture inputtex, Texture passTexture) {
        Texture resultTexture = inputtex;
        // Background effect on the pass result, then the frame filter on the input.
        if (baseEffect != null && frameFilter != null) {
            int w = fbo.getWidth();
            int h = fbo.getHeight();
            int max = w > h ? w : h;

            fboIndex = fboIndex % fbos.length;
            fbos[fboIndex].setTexSize(max, max);

            fbos[fboIndex].bindFrameBuffer();

            // 1st process.
            baseEffect.setInputTexture(passTexture);
            baseEffect.draw();

            // 2nd process.
            frameFilter.setInputTexture(inputtex);
            frameFilter.draw();

            fbos[fboIndex].unbindFrameBuffer();
            // Tip: Recreate resultTexture for applying next filter.
            resultTexture = fbos[fboIndex].getTexture();
            fboIndex ++;
        }

        return resultTexture;
    }

    /**
     * In edit mode with an EditFrame, the front operate is loaded and operateIndex is read back
     * from the filter. Otherwise an index set through setOperateIndex is pushed into the filter,
     * unless it is -1. The output target is square, as in applyFrameFilters.
     */
    private Texture applyEditFilter(Texture resultTexture) {
        if (editFilter != null) {
            if (frame instanceof EditFrame && editMode) {
                editFilter.setOperate(((EditFrame)frame).getFrontOperate());
                operateIndex = editFilter.getOperateIndex();
            }

            if (operateIndex != -1) {
                editFilter.setOperateIndex(operateIndex);
            }

            int w = fbo.getWidth();
            int h = fbo.getHeight();
            int max = w > h ? w : h;

            fboIndex = fboIndex % fbos.length;
            fbos[fboIndex].setTexSize(max, max);

            fbos[fboIndex].bindFrameBuffer();

            // 1st process.
            editFilter.setInputTexture(resultTexture);
            editFilter.draw();

            fbos[fboIndex].unbindFrameBuffer();
            // Tip: Recreate resultTexture for applying next filter.
            resultTexture = fbos[fboIndex].getTexture();

            fboIndex ++;
        }

        return resultTexture;
    }
}
