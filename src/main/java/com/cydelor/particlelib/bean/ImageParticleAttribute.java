package com.cydelor.particlelib.bean;

/**
 * One emitter of a photo particle effect, as config.json gives it; imageName is its particle image.
 */
public class ImageParticleAttribute {

    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
