package com.cydelor.justshot.bean;

import com.cydelor.particlelib.bean.ImageParticleBean;

/**
 * The camera's name for a photo particle effect parsed from its config.json.
 */
public class PhotoParticleBean extends ImageParticleBean {
}
