package com.cydelor.justshot.camera.editor;

import android.app.Activity;

import com.cydelor.justshot.album.FaceMenu;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * The photo edit screen's contract: the screen (EditView), its presenter's faces towards the
 * screen, the menus and the sub-presenters, and the sub-presenters' host.
 */
public interface EditorContract {

    interface EditView {
        void setPresenter(PhotoEditPresenter presenter);

        /** Builds the screen's views on the picked photo. */
        void attach();

        Activity getActivity();

        FaceMainMenu getFaceMainMenu();

        FaceMenu getFaceMenu();

        void setRenderProgress(int progress);

        /** Shows the saved photo. */
        void showResult(String path);

        void beforeStickerChange();

        void afterStickerChange();

        void setRenderSize(int width, int height);
    }

    interface MainView {
        boolean onBackPressed();

        void onNextStep();
    }

    interface MenuListener {
        StickerMenu getStickerMenu2();

        void setFaceMenuEnabled(boolean enabled);

        void setShowStickTip(boolean show);

        void setBgmVolume(float volume);

        String getStickerPath();

        boolean isInNextStep();

        FaceMainMenu getFaceMainMenu2();
    }

    interface BeautyClickListener {
        void onBeautyClick();
    }

    interface FilterClickListener {
        void onFilterClick();
    }

    interface StickerClickListener {
        void onStickerClick();
    }

    interface Host {
        Activity getActivity();

        FaceMenu getFaceMenu();

        MenuListener getMenuListener();

        void onStickerSelected(String path);

        void onRenderSize(int width, int height);

        void onRenderProgress(int progress);

        void onFilterSelected(Filter filter);
    }

    /** The lifecycle steps the screen's presenter hands on to each sub-presenter. */
    interface SubPresenter {
        void onCreate();

        void onResume();

        void onPause();

        void onStop();
    }

    interface FaceMenuPresenter extends SubPresenter {
    }

    interface StickerPresenter extends SubPresenter {
    }

    interface BeautyPresenter extends SubPresenter {
    }

    interface FilterPresenter extends SubPresenter {
        Filter getCurrentFilter();

        void onStickerChanged(String stickerPath);
    }
}
