package com.lanrovo.render.engine.callback;

/**
 * Receives the path of a processed photo, or null when it could not be saved.
 */
public interface PictureSavedCallback {
    void onPictureSaved(String path);
}
