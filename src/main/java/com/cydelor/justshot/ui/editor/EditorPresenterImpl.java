/*
 * Presenter for the editor screen. The constructor binds it to the view, onCreate builds a
 * GifVideoEditor, and file selection, preview, scale changes and saving all go through that
 * editor. save first logs analytics with the view's edit settings. It then either reports success
 * without writing, when nothing has changed since the last save, or writes the media with the
 * exported stamps and records what was saved. Change detection compares the top widget and its
 * matrix with those at the last save, plus a per-scale bit in flags that clearFlags resets.
 * onCreate must run first, because most calls skip their work while editor is null.
 */
package com.cydelor.justshot.ui.editor;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.ImageLoader2;
import com.cydelor.appprefs.ViewSizeObserver;
import com.cydelor.common.ui.editor.CtrlTransEditorView;
import com.cydelor.common.ui.editor.EditorWidget;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.R;
import com.cydelor.justshot.edit.GifVideoEditor;
import com.cydelor.justshot.edit.MediaSaver;
import com.cydelor.justshot.ui.base.AbstractPresenter;
import com.cydelor.justshot.view.ToastManager;
import com.cydelor.statistics.Analytics;

import java.util.HashMap;

public class EditorPresenterImpl extends AbstractPresenter implements EditorContract.EditorPresenter {
    private EditorContract.EditorView view;
    /**
     * This is null until onCreate builds it.
     */
    private GifVideoEditor editor = null;
    /**
     * This is false while a save is in flight. onDestroy releases the editor only when it is true.
     */
    private boolean saved = true;
    private boolean busy = false;
    // bit 1: saved in normal scale, bit 16: saved in the other scale
    private int flags = 0;
    private String filePath = null;
    /**
     * This holds the top widget and a copy of its matrix at the last successful save, compared
     * against in needsSave.
     */
    private EditorWidget lastWidget;
    private Matrix lastMatrix;
    /**
     * This is null until the first save that returns a non-empty path.
     */
    private String savedPath = null;
    private EditorHost host;

    public EditorPresenterImpl(EditorHost host, EditorContract.EditorView view) {
        this.view = view;
        this.host = host;
        // The view receives its presenter and sets up its views during construction, before
        // onCreate runs.
        this.view.setPresenter(this);
        this.view.initViews();
    }

    @Override
    public void onCreate() {
        editor = new GifVideoEditor(view.getVideoView());
        // The watermark is laid out only once its view has a size, and post defers the work until
        // after that layout pass. If the watermark setting is off, the view is hidden instead.
        ViewSizeObserver.observe(view.getWatermarkView(), new ViewSizeObserver.OnSizeListener() {
            @Override
            public void onSizeReady(final int w, final int h) {
                view.getWatermarkView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppStorageUtils.isWatermarkEnabled(view.getActivity())) {
                            editor.layoutWatermark(view.getWatermarkView(), w, h);
                        } else {
                            view.getWatermarkView().setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFileSelected(String path) {
        filePath = path;
        // Only a ".mp4" suffix selects video mode. updatePreview then lets the editor decide
        // between loading a still image and starting playback.
        if (filePath.endsWith(".mp4")) {
            view.showVideoMode();
        } else {
            view.showImageMode();
        }
        updatePreview();
    }

    private void updatePreview() {
        if (editor != null) {
            editor.setPath(filePath);
            if (editor.isImage()) {
                ImageLoader2.with(view.getActivity()).load(filePath).into(view.getPreviewImage());
            } else {
                editor.startPlay();
            }
        }
    }

    private void pauseGif() {
        if (editor != null && !editor.isImage()) {
            editor.pausePlay();
        }
    }

    @Override
    public void onResume() {
        if (editor != null) {
            editor.onResume();
        }
        Analytics.onEvent(view.getActivity(), "editMeme_onresume");
    }

    @Override
    public void onPause() {
        if (editor != null) {
            editor.onPause();
        }
    }


    @Override
    public void updateAddButton() {
        CtrlTransEditorView view = this.view.getEditorView();
        // The add button is disabled once the stamp count reaches the maximum. For example, with a
        // maximum of 5, a count of 5 disables it and a count of 4 enables it.
        if (view.getCount() >= view.getMaxStamp()) {
            this.view.getAddButton().setEnabled(false);
        } else {
            this.view.getAddButton().setEnabled(true);
        }
    }

    @Override
    public String getSavedPath() {
        return savedPath;
    }

    @Override
    public void setScaleNormal() {
        if (editor != null) {
            editor.setScale(1.0f);
        }
    }

    @Override
    public void setScaleDouble() {
        if (editor != null) {
            editor.setScale(2.0f);
        }
    }

    // no new save is needed when the top widget is unchanged and the current scale was already saved
    private boolean needsSave() {
        boolean needSave = true;
        EditorWidget widget = view.getEditorView().getTopWidget();

        if (widget == lastWidget) {
            // A null widget means nothing is on top, and a null lastMatrix means there was no
            // widget at the last save. Otherwise the live matrix must equal the saved copy.
            // Example: with flags 0x01 and an untouched widget, normal scale returns false, while
            // double scale checks bit 16, finds it unset and returns true.
            if (widget == null || lastMatrix == null || widget.getTransformer().getMatrix().equals(lastMatrix)) {
                if (editor.isNormalScale()) {
                    if ((flags & 1) == 1) {
                        needSave = false;
                    }
                } else {
                    if ((flags & 16) == 16) {
                        needSave = false;
                    }
                }
            }
        }
        return needSave;
    }

    @Override
    public void save() {
        // Every value is turned into a string for the analytics event.
        HashMap<String, String> stamplist = new HashMap<>();
        stamplist.put("filter_name", view.getFilterName());
        stamplist.put("sticker_name", view.getStickerName());
        stamplist.put("skin_number", "" + view.getSkinValue());
        stamplist.put("beauty_number", "" + view.getBeautyValue());
        stamplist.put("text_number", "" + view.getEditorView().getCount());

        // Video saves add the duration and log a separate event name from image saves.
        if (editor != null && !editor.isImage()) {
            stamplist.put("duration", "" + view.getDuration());
            Analytics.onEventWithParams(view.getActivity().getApplicationContext(), "editMeme_saveGif_click", stamplist);
        } else {
            Analytics.onEventWithParams(view.getActivity().getApplicationContext(), "editMeme_savePhoto_click", stamplist);
        }
        // When nothing has changed, no file is written; the success toast shows for 800 and the
        // view is told the save is complete.
        if (!needsSave()) {
            ToastManager.getInstance().show(view.getActivity(), R.string.string_saved_success_toast, 800).hookToastHandler();
            view.hideLoading();
            if (view != null) {
                view.onSaveComplete();
            }
        } else {
            saveImage(true);
        }
    }

    private synchronized void saveImage(final boolean finishAfterSaved) {
        this.setBusy(true);
        // The change check runs again here, so a call that arrives with nothing changed only
        // toasts success.
        boolean needSave = needsSave();
        if (needSave && editor != null) {
            // This stays false until the save callback runs, which keeps onDestroy from releasing
            // the editor mid-save.
            saved = false;
            // Playback is paused during the save; updatePreview restarts it in the callback.
            pauseGif();
            editor.save(view.getActivity(), new MediaSaver.OnSaveListener() {
                @Override
                public void onSaved(String path) {
                    view.hideLoading();
                    // An empty path means the save failed. saved goes back to true, but savedPath,
                    // the last widget and flags keep their previous values.
                    if (TextUtils.isEmpty(path)) {
                        saved = true;
                        ToastUtil.show(view.getActivity(), R.string.file_save_failed);
                    } else {
                        saved = true;
                        savedPath = path;
                        lastWidget = view.getEditorView().getTopWidget();
                        if (lastWidget != null) {
                            // The matrix is copied because the widget's live matrix keeps
                            // changing, and the baseline must stay as it was at save time.
                            lastMatrix = new Matrix(lastWidget.getTransformer().getMatrix());
                        }
                        updateFlags();
                        if (view != null && !view.getActivity().isFinishing()) {
                            ToastManager.getInstance().show(view.getActivity(), R.string.string_saved_success_toast, 800).hookToastHandler();
                            if (finishAfterSaved) {
                                view.onSaveComplete();
                            }
                        }
                    }
                    // The preview is refreshed after every save, whether it succeeded or failed,
                    // which resumes any playback paused above.
                    updatePreview();
                }
            }, view.getEditorView().getCount() != 0 ? view.getEditorView().exportStamps() : null);

        } else {
            // With nothing to save, this toasts success but does not call onSaveComplete.
            view.hideLoading();
            ToastUtil.show(view.getActivity(), R.string.string_saved_success_toast);
        }
    }

    @Override
    public void clearFlags() {
        flags = 0;
    }

    private void updateFlags() {
        // Normal scale sets 0x01 and any other scale sets 0x10, so saving once at each scale
        // leaves flags at 0x11.
        flags |= (editor.isNormalScale() ? 0x01 : 0x10);
    }


    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void onDestroy() {
        pauseGif();
        // The editor is stopped and released only when no save is pending.
        if (editor != null && saved) {
            editor.stop();
            editor.release();
        }
        view.onPresenterDestroy();
    }
}
