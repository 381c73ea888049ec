/*
 * Stand-in for the native particle engine's manager (bzmedia particle engine). It keeps its engine
 * handles; nothing is drawn.
 */
package com.cydelor.particlelib.util;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngineManager {
    private final List<Long> handles = new ArrayList<>();

    public void addParticleFragment(long handle) {
        handles.add(handle);
    }

    public void releaseParticleFragment() {
        handles.clear();
    }

    public void particlesOnSurfaceChanged(int x, int y, int width, int height) {
    }

    public void particlesTouchEvent(float x, float y) {
    }

    public void particlesOnDrawFrame(long time) {
    }

    public void particlesSeek(long handle, boolean loop, float scale) {
    }

    public void particlesOnPause() {
    }
}
