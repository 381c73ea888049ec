/*
 * A mutable holder for one entry of the particle editor's list. Every field starts null and
 * returns whatever its setter last stored, with no checks or copying.
 */
package com.cydelor.particlelib.bean;

/**
 * A particle effect of the editor's list: its name, config and thumbnail paths, and the parsed
 * effect.
 */
public class ParticleImageEditInfo {

    private String name;
    private String particleConfig;
    private String thumbnailPath;
    private String thumbnailLessNormalPath;
    private String thumbnailLessSelectedPath;
    /**
     * Kept separately from particleConfig, so setting one leaves the other unchanged.
     */
    private ImageParticleBean particleBean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticleConfig() {
        return particleConfig;
    }

    public void setParticleConfig(String particleConfig) {
        this.particleConfig = particleConfig;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailLessNormalPath() {
        return thumbnailLessNormalPath;
    }

    public void setThumbnailLessNormalPath(String thumbnailLessNormalPath) {
        this.thumbnailLessNormalPath = thumbnailLessNormalPath;
    }

    public String getThumbnailLessSelectedPath() {
        return thumbnailLessSelectedPath;
    }

    public void setThumbnailLessSelectedPath(String thumbnailLessSelectedPath) {
        this.thumbnailLessSelectedPath = thumbnailLessSelectedPath;
    }

    public ImageParticleBean getParticleBean() {
        return particleBean;
    }

    /**
     * Stored as given; it stays null until something sets it.
     */
    public void setParticleBean(ImageParticleBean particleBean) {
        this.particleBean = particleBean;
    }
}
