/*
 * Runs a photo editing screen where the user applies a sticker and a filter to a live preview and
 * then saves the rendered image. It builds the face, sticker, filter and beauty sub-presenters,
 * which call back into it through the Host and MenuListener roles. Each sticker or filter pick
 * sets saveNeeded and picks the save button icon. With a sticker or filter applied, the first save
 * press freezes the preview in a "next step" state; a second press captures the preview, writes it
 * through PhotoEditor and shows the result. Lifecycle calls are forwarded to the view and the
 * sub-presenters, and PhotoEditor release is held back while a save is still running.
 */
package com.cydelor.justshot.camera.editor;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lanrovo.render.engine.callback.ResultCallback;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.cydelor.analytics.Analytics;
import com.cydelor.appprefs.FileTextReader;
import com.cydelor.appprefs.PermissionUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.R;
import com.cydelor.justshot.album.FaceMenu;
import com.cydelor.justshot.edit.PhotoEditor;
import com.cydelor.justshot.edit.PhotoEditorCallbacks;
import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.menu.adapter.CameraMenuAdapter;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.share.ShareDialog;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.justshot.view.ToastManager;
import com.cydelor.justshot.view.UnlockDialog;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.HashMap;

public class PhotoEditPresenter extends BasePresenter implements View.OnClickListener, EditorContract.MainView, EditorContract.MenuListener, EditorContract.BeautyClickListener, EditorContract.FilterClickListener, EditorContract.StickerClickListener, EditorContract.Host {
    /**
     * Request code sent with the storage permission request in saveEditedPhoto.
     */
    private static final int REQ_PERMISSION_CODE = 1001;
    /**
     * True while the preview is paused waiting for the final save press; set in onSaveClick and
     * cleared in restoreFromNextStep.
     */
    private boolean inNextStep;
    /**
     * Path of the last saved edited photo, shown again when save is pressed with nothing changed.
     */
    private String resultPath;
    /**
     * Path of the last captured preview image; it is deleted and replaced on each new capture.
     */
    private String tempPath;
    private Activity activity;
    private PhotoEditor photoEditor;
    private EditorContract.EditView editView;
    /**
     * Current sticker path; getStickerFileName takes the part after the last separator for the
     * share-lock check.
     */
    private String stickerPath = "sticker/-1000.bundle";
    private String filterName = "defualt";
    /**
     * False only while PhotoEditor.saveImage is running; onStop reads it to decide whether release
     * must wait.
     */
    private boolean canSave = true;
    private Filter currentFilter;
    private boolean hasFilter;
    private boolean hasSticker;
    /**
     * Set by every sticker or filter change, so the next save captures a fresh image instead of
     * reusing tempPath.
     */
    private boolean saveNeeded;
    /**
     * True once the current tempPath has been saved with a non-empty result.
     */
    private boolean saved;
    /**
     * Set by onStop when a save is in flight, so that the save callback releases the editor;
     * cleared by onResume.
     */
    private boolean releasePending;
    private EditorContract.FaceMenuPresenter faceMenuPresenter;
    private EditorContract.StickerPresenter stickerPresenter;
    private EditorContract.FilterPresenter filterPresenter;
    private EditorContract.BeautyPresenter beautyPresenter;
    private boolean adjustTouched;
    private UnlockDialog unlockDialog;
    /**
     * Installed on the face menu in initViews; routes the save button through the share-lock check
     * and the two-step save.
     */
    private CameraMenu.CameraMenuListener cameraMenuListener = new CameraMenuAdapter() {
        @Override
        public Filter getFilter() {
            return filterPresenter.getCurrentFilter();
        }

        @Override
        public void onSaveClick() {
            if (!ClickUtils.isFastClick() && isSaveAllowed()) {
                // With neither a sticker nor a filter there is nothing to confirm, so the photo is
                // saved at once. Otherwise the first press only freezes the preview, and the
                // second press saves because inNextStep is now true.
                if ((!hasSticker && !hasFilter) || inNextStep) {
                    saveAndNext();
                    Analytics.logEvent(editView.getActivity().getApplicationContext(), "photoEdit_save_click");
                } else {
                    // Entering the next step pauses the preview, hides the sub-menu, switches the
                    // button to the save icon and blocks filter changes; restoreFromNextStep
                    // undoes each of these.
                    editView.getFaceMainMenu().pausePreview();
                    inNextStep = true;
                    getFaceMainMenu2().setSubMenuVisible(false);
                    getFaceMenu().getSaveBtn().setImageResource(R.drawable.ic_save_albumeditor_selector);
                    editView.getFaceMenu().setEnableFilterChange(false);
                    Analytics.logEvent(editView.getActivity().getApplicationContext(), "photoEdit_next_click");
                }
            }
        }

        @Override
        public boolean isSaveAllowed() {
            // Saving is refused while the current sticker is listed in unlockedStickers; in that
            // case checkShareLock also opens the unlock dialog.
            return checkShareLock();
        }
    };
    /**
     * Receives the result from the ShareDialog opened in checkShareLock, passes a non-empty
     * sticker path to StickerManager.lockSticker, then logs the share target.
     */
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShared(String path, String shareName) {
            if (path != null && !"".equals(path)) {
                StickerManager.getInstance().lockSticker(path);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("share_name", shareName);
            Analytics.logEvent(activity.getApplicationContext(), "stickerShareLock_detail_click", map);
        }
    };
    private StickerCallback renderProgressListener = new StickerCallback() {
        @Override
        public void onProgress(final int progress) {
            // Posts the progress to the UI thread so the view is updated there, whatever thread
            // the renderer reports from.
            editView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editView.setRenderProgress(progress);
                }
            });
        }
    };

    /**
     * Registers itself as the view's presenter and attaches the view. onCreate must still run
     * before any other method, because the sub-presenters and PhotoEditor are created there.
     */
    public PhotoEditPresenter(Activity activity, EditorContract.EditView editView) {
        this.activity = activity;
        this.editView = editView;
        this.editView.setPresenter(this);
        this.editView.attach();
    }

    @Override
    public void onCreate() {
        // The sub-presenters are built before initViews. StickerMenuPresenter.onCreate reads the
        // sticker menu through getMenuListener, so the view must already hold its face menu.
        this.faceMenuPresenter = new FaceMenuPresenter(this);
        this.faceMenuPresenter.onCreate();
        this.stickerPresenter = new StickerMenuPresenter(this);
        this.stickerPresenter.onCreate();
        this.filterPresenter = new FilterPresenter(this);
        this.filterPresenter.onCreate();
        this.beautyPresenter = new BeautyPresenter(this);
        this.beautyPresenter.onCreate();

        this.saveNeeded = false;
        this.saved = false;
        this.photoEditor = new PhotoEditor();

        initViews();
    }

    private void initViews() {
        // The save button stays disabled until applyStickerPath or onFilterSelected enables it.
        getFaceMenu().setCameraMenuListener(cameraMenuListener);
        //默认不可以点击
        getFaceMenu().getSaveBtn().setEnabled(false);
        getFaceMenu().getSaveBtn().setClickable(false);
        getFaceMenu().findViewById(R.id.iv_back_arrow).setOnClickListener(this);
        // Posted so the reset runs later on the view's message queue. Slim and beauty go to 0, the
        // sticker is cleared with selectedStickerId set to -1, and the origin filter is applied,
        // so the preview starts unedited.
        editView.getFaceMainMenu().post(new Runnable() {
            @Override
            public void run() {
                //执行无特效无滤镜预览
                editView.getFaceMainMenu().setSlimFaceLevel(0);
                editView.getFaceMainMenu().setBeautyStrength(0);
                editView.getFaceMainMenu().setStickerRes("", renderProgressListener);
                StickerManager.getInstance().selectedStickerId = -1;
                if (editView.getFaceMenu() != null) {
                    StickerMenu stickerMenu = editView.getFaceMenu().getStickerMenu();
                    if (stickerMenu != null) {
                        stickerMenu.setEmptyRes(true);
                    }
                }
                editView.getFaceMainMenu().setFilter(new Filter(activity, "filters/origin/origin"));
            }
        });
    }

    /**
     * 检查锁定功能的正确性
     */
    private boolean checkShareLock() {
        // Returns false and shows an UnlockDialog when the sticker file name is non-empty and
        // present in StickerManager's unlockedStickers. The dialog's button opens a ShareDialog
        // for that name, and its result reaches shareListener. An empty name allows saving.
        boolean allowed = true;
        String path = getStickerFileName();
        if (!TextUtils.isEmpty(path) && StickerManager.getInstance().unlockedStickers.contains(path)) {
            allowed = false;
            unlockDialog = new UnlockDialog(editView.getActivity(), new UnlockDialog.UnlockListener() {
                @Override
                public void onUnlockClick() {
                    //show share view.
                    new ShareDialog(editView.getActivity(), path, shareListener).show();
                }
            });
            if (unlockDialog != null && !unlockDialog.isShowing()) {
                unlockDialog.show();
            }
        }
        return allowed;
    }

    /**
     * 获得sticker的文件名
     */
    private String getStickerFileName() {
        // Takes the text after the last File.separator, so "sticker/abc.bundle" gives
        // "abc.bundle". A path without a separator yields "", which never blocks saving.
        String path = stickerPath;
        String fileName = "";
        if (!TextUtils.isEmpty(path)) {
            try {
                int index = path.lastIndexOf(File.separator);
                if (index != -1) {
                    fileName = path.substring(index + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    private void saveAndNext() {
        // saveNeeded means the preview changed since the last capture, so a new capture is taken.
        // The old temp file is deleted and resultPath and saved are reset first, so a failed
        // capture cannot show a stale result.
        if (saveNeeded) {
            if (tempPath != null) {
                DownloadUtils.deleteFile(tempPath);
                tempPath = null;
            }
            resultPath = null;
            saved = false;
            // The capture is started through FileTextReader.runAsync, with a Handler bound to the
            // calling thread's looper.
            FileTextReader.runAsync(editView.getActivity(), new Runnable() {
                @Override
                public void run() {
                    editView.getFaceMainMenu().captureImage(new ResultCallback() {
                        @Override
                        public void onResult(String path) {
                            Logger.debug("FaceMenuPre", "path=" + path);
                            // tempPath is stored before the finishing check, so the next
                            // saveAndNext still deletes this file.
                            tempPath = path;
                            if (editView.getActivity().isFinishing()) {
                                return;
                            }
                            if (TextUtils.isEmpty(path)) {
                                // An empty path leaves saveNeeded true, so the next press captures
                                // again.
                                saveNeeded = true;
                                ToastUtil.show(editView.getActivity(), R.string.file_save_failed);
                            } else {
                                saveNeeded = false;
                                photoEditor.setSourcePath(path);
                                saveEditedPhoto();
                            }
                        }
                    });
                }
            }, new Handler());
        } else {
            // With no change since the last capture, an unsaved capture is saved again from
            // tempPath. Otherwise the earlier result is shown without writing a new file.
            if (tempPath != null && !saved) {
                photoEditor.setSourcePath(tempPath);
                saveEditedPhoto();
            } else if (resultPath != null) {
                editView.showResult(resultPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back_arrow:
                editView.getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the back press was consumed, either by the face menu or by leaving the
        // next step; false lets the caller run its default back handling.
        return restoreFromNextStep();
    }

    @Override
    public void onNextStep() {
        restoreFromNextStep();
    }

    /**
     * The face menu gets the first chance at the back press. Only if it declines while the screen
     * is in the next step are the changes made in onSaveClick reversed.
     */
    private boolean restoreFromNextStep() {
        boolean result = true;
        if (!getFaceMenu().handleBackPressed()) {
            if (inNextStep) {
                getFaceMenu().getSaveBtn().setImageResource(R.drawable.icon_photoedit_next);
                //show sub menu
                inNextStep = false;
                getFaceMainMenu2().setSubMenuVisible(true);
                editView.getFaceMainMenu().resumePreview();
                editView.getFaceMenu().setEnableFilterChange(true);
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * Without storage write permission this method only requests it with REQ_PERMISSION_CODE and
     * saves nothing.
     */
    private synchronized void saveEditedPhoto() {
        if (PermissionUtils.hasPermission(editView.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // canSave stays false until onSaved runs, which tells onStop to defer
            // PhotoEditor.release.
            canSave = false;
            photoEditor.saveImage(editView.getActivity(), new PhotoEditorCallbacks.SaveCallback() {
                @Override
                public void onSaved(final String path) {
                    // saved is true only for a non-empty path, so after a failed save saveAndNext
                    // can retry from tempPath.
                    saved = !TextUtils.isEmpty(path);
                    canSave = true;
                    resultPath = path;
                    // A release deferred by onStop runs here, before the finishing check, so it
                    // still happens when the activity is closing.
                    if (releasePending) {
                        releasePending = false;
                        photoEditor.release();
                    }
                    if (editView.getActivity().isFinishing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.show(editView.getActivity(), R.string.file_save_failed);
                    } else {
                        ToastManager.getInstance().show(editView.getActivity(), R.string.string_saved_success_toast, 800).hookToastHandler();
                        editView.showResult(path);
                    }
                }
            });
        } else {
            PermissionUtils.requestPermissions(editView.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_CODE);
        }
    }

    @Override
    public void onBeautyClick() {
        adjustTouched = true;
        Analytics.logEvent(editView.getActivity().getApplicationContext(), "photoedit_beauty_click");
    }

    @Override
    public void onFilterClick() {
        adjustTouched = true;
        Analytics.logEvent(editView.getActivity().getApplicationContext(), "photoEdit_filter_click");
    }

    @Override
    public void onStickerClick() {
        Analytics.logEvent(editView.getActivity().getApplicationContext(), "photoEdit_sticker_click");
    }

    @Override
    public Activity getActivity() {
        return editView.getActivity();
    }

    @Override
    public FaceMenu getFaceMenu() {
        return editView.getFaceMenu();
    }

    @Override
    public EditorContract.MenuListener getMenuListener() {
        return this;
    }

    @Override
    public void onStickerSelected(String path) {
        applyStickerPath(path);
    }

    /**
     * 设置贴纸更换后的一些操作
     */
    private void applyStickerPath(String stickerName) {
        editView.beforeStickerChange();
        stickerPath = stickerName;
        // The sticker name drives the save flow. An empty name clears hasSticker and shows the
        // direct-save icon; any other name sets hasSticker and shows the next icon, matching the
        // two paths in onSaveClick.
        if (TextUtils.isEmpty(stickerName)) {
            hasSticker = false;
            getFaceMenu().getSaveBtn().setImageResource(R.drawable.ic_save_albumeditor_selector);
        } else {
            hasSticker = true;
            getFaceMenu().getSaveBtn().setImageResource(R.drawable.icon_photoedit_next);
        }
        getFilterPresenter().onStickerChanged(stickerName);
        editView.getFaceMainMenu().setStickerRes(stickerName,renderProgressListener);
        filterPresenter.onStickerChanged(stickerName);
        editView.afterStickerChange();
        // Clearing currentFilter keeps reapplyStickerAndFilter from restoring a filter chosen
        // before this sticker change.
        currentFilter = null;
        reportStickerSelected(stickerName);
        // Marks the preview as changed and enables the save button that initViews left disabled.
        saveNeeded = true;
        //设定可以点击
        getFaceMenu().getSaveBtn().setEnabled(true);
        getFaceMenu().getSaveBtn().setClickable(true);

    }

    /**
     * Reduces the path to a bare name for the analytics event: "sticker/abc.bundle" becomes
     * "abc.bundle" and then "abc", and an empty path is reported as "blank".
     */
    private void reportStickerSelected(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.contains("/")) {
                s = s.substring(s.lastIndexOf("/") + 1);
            }
            if (!TextUtils.isEmpty(s) && s.contains(".")) {
                s = s.substring(0, s.lastIndexOf("."));
            }
        } else {
            s = "blank";
        }
        Logger.info("TAG", "sticker selected id = " + s);
        HashMap<String, String> map = new HashMap<>();
        map.put("sticker_name", s);
        map.put("mode_name", "photo");
        Analytics.logEvent(activity.getApplicationContext(), "preview_sticker_detail_click", map);
    }

    @Override
    public void onRenderSize(int width, int height) {
        editView.setRenderSize(width, height);
    }

    @Override
    public void onRenderProgress(int progress) {

    }

    @Override
    public void onFilterSelected(Filter filter) {
        // filter must be non-null, since its English name is read straight away.
        this.currentFilter = filter;
        filterName = this.currentFilter.getEnglishName();
        editView.getFaceMainMenu().setFilter(currentFilter);
        saveNeeded = true;
        getFaceMenu().getSaveBtn().setEnabled(true);
        getFaceMenu().getSaveBtn().setClickable(true);
        // Any name other than an empty one or "origin" (case ignored) counts as a filter, which
        // makes onSaveClick take the two-step path.
        if (!TextUtils.isEmpty(filterName) && !filterName.equalsIgnoreCase("origin")) {
            hasFilter = true;
        } else {
            hasFilter = false;
        }
    }

    @Override
    public StickerMenu getStickerMenu2() {
        return getFaceMenu().getStickerMenu();
    }

    @Override
    public void setFaceMenuEnabled(boolean enabled) {
        getFaceMenu().setMenuEnabled(enabled);
    }

    @Override
    public void setShowStickTip(boolean show) {
        getFaceMenu().setShowStickTip(show);
    }

    @Override
    public void setBgmVolume(float volume) {
        editView.getFaceMainMenu().setBgmVolume(volume);
    }

    @Override
    public String getStickerPath() {
        return stickerPath;
    }

    @Override
    public boolean isInNextStep() {
        return inNextStep;
    }

    public EditorContract.FilterPresenter getFilterPresenter() {
        return filterPresenter;
    }

    @Override
    public FaceMainMenu getFaceMainMenu2() {
        return getFaceMenu().getFaceMainMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume cancels a release that onStop deferred, so the editor stays in use.
        releasePending = false;
        editView.getFaceMainMenu().onViewResume();
        getFaceMenu().onMenuResume();
        faceMenuPresenter.onResume();
        filterPresenter.onResume();
        stickerPresenter.onResume();
        // The sticker and any filter are pushed to the view again after a resume. A screen left in
        // the next step then goes back to editing through restoreFromNextStep, which also resumes
        // the preview.
        reapplyStickerAndFilter();
        if (inNextStep) {
            restoreFromNextStep();
        } else {
            editView.getFaceMainMenu().resumePreview();
        }

    }

    /**
     * Only a non-empty sticker path and a non-null filter are reapplied.
     */
    public void reapplyStickerAndFilter() {
        editView.beforeStickerChange();
        if (editView.getFaceMainMenu() != null) {
            if (!TextUtils.isEmpty(stickerPath)) {
                editView.getFaceMainMenu().setStickerRes(stickerPath, renderProgressListener);
            }
            if (currentFilter != null) {
                editView.getFaceMainMenu().setFilter(currentFilter);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        editView.getFaceMainMenu().onViewPause();
        getFaceMenu().onMenuPause();
        faceMenuPresenter.onPause();
        filterPresenter.onPause();
        stickerPresenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        editView.getFaceMainMenu().onViewStop();
        getFaceMenu().onMenuStop();
        faceMenuPresenter.onStop();
        filterPresenter.onStop();
        stickerPresenter.onStop();

        // photoEditor is released now when no save is in flight, else once the save completes.
        if (photoEditor != null && canSave) {
            photoEditor.release();
        } else if (photoEditor != null) {
            releasePending = true;
        }
    }

}
