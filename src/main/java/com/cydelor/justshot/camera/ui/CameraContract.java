package com.cydelor.justshot.camera.ui;

import android.content.Context;
import android.os.Bundle;

import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.stickersdk.filter.CameraControlView;

/**
 * The camera screen's sticker part: the presenter, the screen and the screen's camera view.
 */
public interface CameraContract {

    interface StickerPresenter {
        void onAttach();

        void onDetach();

        void recordSpecialSticker(SpecialSticker sticker);

        void checkPushTip();

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);

        void onPause();

        void onResume();

        void onDestroy();
    }

    interface StickerView {
        Context getContext();

        CameraView getCameraView();

        /** The sticker package to draw, or null or empty for none. */
        void onStickerSelected(String guid);

        /** The menu now shows the page at position, of the scene with the id. */
        void onStickerIndexChanged(int id, int position);

        /** What takes the sticker music's volume. */
        CameraControlView getBgmController();
    }

    interface CameraView {
        StickerMenu getStickerMenu();

        boolean postDelayed(Runnable action, long delayMillis);

        void showTip(int tipType);

        void setStickerShowing(boolean showing);

        void setShowStickTip(boolean show);
    }
}
