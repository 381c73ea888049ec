package com.cydelor.particlelib.bean;

import com.cydelor.bzmedia.bean.ParticleBean;

import java.util.List;

/**
 * A photo particle effect parsed from its config.json: the particle description the engine takes,
 * with its emitters.
 */
public class ImageParticleBean extends ParticleBean {

    private List<ImageParticleAttribute> particleAttribute;

    public List<ImageParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }
}
