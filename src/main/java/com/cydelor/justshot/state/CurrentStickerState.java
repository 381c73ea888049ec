package com.cydelor.justshot.state;

import com.cydelor.justshot.manager.StickerManager;

/**
 * The sticker in use, as the download manager keeps it.
 */
public class CurrentStickerState {

    public static StickerManager getInstance() {
        return StickerManager.getInstance();
    }
}
