package com.lanrovo.render.engine.callback;

/**
 * Told how far a sticker has been applied, in percent.
 */
public interface StickerCallback {
    void onProgress(int progress);
}
