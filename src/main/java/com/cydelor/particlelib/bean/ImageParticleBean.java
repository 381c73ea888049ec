package com.cydelor.particlelib.bean;

import java.util.List;

/**
 * A photo particle effect parsed from its config.json: the particle description the photo engine
 * takes, with its emitters.
 */
public class ImageParticleBean {

    private List<ImageParticleAttribute> particleAttribute;

    public List<ImageParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }
}
