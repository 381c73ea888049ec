package com.cydelor.justshot.bean;

import com.cydelor.shop.server.response.StickerMessage;

/**
 * A sticker the server points out (recommended or pushed), with its place in its scene's grid.
 */
public class SpecialSticker {
    private final StickerMessage sticker;
    private final int stickerIndex;
    private boolean tipShown;

    public SpecialSticker(StickerMessage sticker, int stickerIndex) {
        this.sticker = sticker;
        this.stickerIndex = stickerIndex;
    }

    public StickerMessage getSticker() {
        return sticker;
    }

    public boolean containsStickerId(int resId) {
        return sticker != null && sticker.getResId() == resId;
    }

    /** Whether it belongs to the scene shown, the grid's level. */
    public boolean isLevelMatched(int sceneId) {
        return getSceneId() == sceneId;
    }

    public boolean isValid() {
        return sticker != null && sticker.isEnable();
    }

    public int getSceneId() {
        return sticker == null ? -1 : sticker.getSceneId();
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }
}
