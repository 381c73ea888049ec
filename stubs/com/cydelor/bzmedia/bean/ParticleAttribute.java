/*
 * Stand-in for bzmedia's particle emitter description (native particle engine): the image it
 * emits, as config.json names it.
 */
package com.cydelor.bzmedia.bean;

public class ParticleAttribute {
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
