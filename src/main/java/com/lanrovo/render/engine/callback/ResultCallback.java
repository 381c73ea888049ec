package com.lanrovo.render.engine.callback;

/**
 * Receives the path of a saved picture, or null when saving failed.
 */
public interface ResultCallback {
    void onResult(String path);
}
