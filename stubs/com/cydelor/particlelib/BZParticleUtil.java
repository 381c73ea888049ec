/*
 * Stand-in for the native particle library's entry points (bzmedia particle engine). Each engine
 * gets a new non-zero handle; nothing is drawn.
 */
package com.cydelor.particlelib;

import android.content.Context;

import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.particlelib.bean.ImageParticleBean;

public class BZParticleUtil {
    private static long lastHandle = 0;

    /** The photo editor's start; the stand-in has nothing to load. */
    public static void init(Context context, Object params) {
    }

    public static synchronized long initParticleEngine(ParticleBean bean, boolean loop) {
        return bean == null ? 0 : ++lastHandle;
    }

    /** A photo particle effect. */
    public static synchronized long initParticleEngine(ImageParticleBean bean, boolean loop) {
        return bean == null ? 0 : ++lastHandle;
    }

    public static void particlesOnSurfaceCreated(long handle) {
    }

    public static void particlesOnDrawFrame(long handle, long time) {
    }
}
