package com.lanrovo.render.engine.particle;

import com.cydelor.particlelib.util.ParticleEngineManager;

/**
 * A running native particle engine and the effect it draws.
 */
public class ParticleNativeHandle {
    public ParticleEngineManager manager;
    public long nativeHandle;
    public StickerParticleBeanWrapper wrapper;
}
