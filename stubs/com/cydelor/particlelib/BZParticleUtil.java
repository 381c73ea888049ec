/*
 * Stand-in for the native particle library's entry points (bzmedia particle engine). Each engine
 * gets a new non-zero handle; nothing is drawn.
 */
package com.cydelor.particlelib;

import com.cydelor.bzmedia.bean.ParticleBean;

public class BZParticleUtil {
    private static long lastHandle = 0;

    public static synchronized long initParticleEngine(ParticleBean bean, boolean loop) {
        return bean == null ? 0 : ++lastHandle;
    }

    public static void particlesOnSurfaceCreated(long handle) {
    }

    public static void particlesOnDrawFrame(long handle, long time) {
    }
}
