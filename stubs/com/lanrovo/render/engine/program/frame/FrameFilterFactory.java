/*
 * Stand-in for the factory of the frame-effect GL programs (GL shader programs).
 */
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.data.Frame;

/**
 * Each call returns a new filter, ignoring frame; releaseAll does nothing.
 */
public class FrameFilterFactory {

    public static BackgroundFilter createBackgroundFilter() {
        return new BackgroundFilter();
    }

    public static FrameFilter createFrameFilter(Frame frame) {
        return new FrameFilter();
    }

    public static PassFilter createPassFilter(Frame frame) {
        return new PassFilter();
    }

    public static EditFilter createEditFilter(Frame frame) {
        return new EditFilter();
    }

    public static void releaseAll() {
    }
}
