/*
 * Declares the two sides of the editor screen's presenter and view split. The presenter takes file
 * selection, save, scale and flag commands. The view reports the current edit settings for
 * analytics and exposes its widgets and activity, so the presenter can drive the preview, playback
 * and watermark layout.
 */
package com.cydelor.justshot.ui.editor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.bzmedia.widget.BZVideo4GifView;
import com.cydelor.common.ui.editor.CtrlTransEditorView;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.justshot.ui.base.BaseView;

public class EditorContract {
    interface EditorPresenter {
        void onFileSelected(String path);

        void save();

        void setScaleNormal();

        void setScaleDouble();

        void clearFlags();

        void updateAddButton();

        String getSavedPath();
    }

    interface EditorView extends BaseView<EditorPresenter> {
        String getFilterName();

        String getStickerName();

        float getSkinValue();

        float getBeautyValue();

        /**
         * Duration is returned as text; the presenter adds it to the analytics parameters only for
         * video saves.
         */
        String getDuration();

        void initViews();

        void showVideoMode();

        void showImageMode();

        void hideLoading();

        /**
         * The presenter calls this after a successful save, and also when save finds that nothing
         * has changed.
         */
        void onSaveComplete();

        void onPresenterDestroy();

        ImageView getAddButton();

        ImageView getPreviewImage();

        BZVideo4GifView getVideoView();

        CtrlTransEditorView getEditorView();

        Activity getActivity();

        View getWatermarkView();
    }
}
