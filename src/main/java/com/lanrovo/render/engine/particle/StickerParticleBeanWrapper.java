package com.lanrovo.render.engine.particle;

import com.cydelor.bzmedia.bean.ParticleBean;

/**
 * One particle effect of a sticker: its folder name, how it is placed (type), where on the screen
 * (offset from the centre in half-sizes, for screen effects) and its loaded description.
 */
public class StickerParticleBeanWrapper {
    public final String name;
    public final int type;
    public final float[] offset;
    private ParticleBean particleBean;

    public StickerParticleBeanWrapper(String name, int type, float[] offset) {
        this.name = name;
        this.type = type;
        this.offset = offset;
    }

    public ParticleBean getParticleBean() {
        return particleBean;
    }

    public void setParticleBean(ParticleBean particleBean) {
        this.particleBean = particleBean;
    }
}
