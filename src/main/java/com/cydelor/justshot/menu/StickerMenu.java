/*
 * Builds a tab row and a ViewPager page for each scene the presenter hands in, and keeps each
 * scene's stickers in a SparseArray keyed by scene id that the pager adapter reads directly.
 * Showing the menu the first time asks the presenter for scenes through onLoadScenes; setScenes
 * rebuilds tabs and pages and selects a scene, and selecting a page asks the presenter for that
 * scene's stickers unless they are already held. Download states live in the shared StickerManager
 * as string codes: "1" is set when a download starts, "2" on success, "3" on failure and "0" after
 * a sticker is deleted. Tapping a sticker records its use, moves it into the "MY" list and tells
 * the presenter its path and background-music volume.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.StickerPathUtils;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.justshot.R;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.menu.widget.StickerPagerAdapter;
import com.cydelor.justshot.view.StickerAdDialog;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker menu: a tab and a page of stickers per scene, the "MY" page with the used stickers
 * and the trash cell that opens the grid to delete them. Downloads run through the download
 * manager; the presenter behind the listener loads scenes and stickers.
 */
public class StickerMenu extends LinearLayout implements StickerAdapter.StickerClickListener, ViewPager.OnPageChangeListener {

    /**
     * What the menu tells its presenter. The camera's names hand on to the photo editor's, so
     * either presenter overrides its own.
     */
    public interface MenuListener {
        /**
         * The first argument reaches onStickerChanged unchanged; onStickerSelect passes the
         * sticker's path here and its res id as the second value.
         */
        default void onStickerSelected(String guid, int stickerID) {
            onStickerChanged(guid, stickerID);
        }

        default void onStickerShow(boolean isShowSticker) {
            onFaceMenuToggle(isShowSticker);
        }

        default void onStickerIndexChanged(int id, int position) {
        }

        default void onShowStickTip() {
            onStickTipRequested();
        }

        void onBgmVolumeChanged(float volume);

        void onLoadScenes(boolean autoLoadHotScenes);

        void onSceneSelected(Scene scene, boolean forceDownload);

        default void onStickerChanged(String stickerPath, int useCount) {
        }

        default void onFaceMenuToggle(boolean show) {
        }

        default void onRenderSize(int width, int height) {
        }

        default void onStickTipRequested() {
        }
    }

    /**
     * Set from outside; refreshState clears both when it asks the presenter to load the current
     * scene again.
     */
    public boolean needRefresh;
    public boolean stickerLoading;

    /**
     * Shared state: the selected sticker id, the stickers chosen in the manage grid and each
     * sticker's download code.
     */
    private final StickerManager stickerState = StickerManager.getInstance();
    private final LinearLayout sceneTabs;
    private final ViewPager pager;
    private final View loading;
    private final View managePanel;
    private final com.cydelor.justshot.menu.widget.StickerAdapter manageAdapter;
    private final StickerPagerAdapter pagerAdapter;
    /**
     * The same instance is given to the pager adapter, so a put here followed by
     * notifyDataSetChanged shows on the page; a missing key means that scene's stickers were never
     * loaded.
     */
    private final SparseArray<List<Sticker>> pageStickers = new SparseArray<>();
    private List<Scene> scenes = new ArrayList<>();
    private List<Sticker> myStickers = new ArrayList<>();
    private Scene currentScene;
    private MenuListener listener;

    public StickerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sticker_menu, this);
        sceneTabs = (LinearLayout) findViewById(R.id.sticker_scene_tabs);
        loading = findViewById(R.id.sticker_loading);
        managePanel = findViewById(R.id.sticker_manage);
        pager = (ViewPager) findViewById(R.id.sticker_pager);
        pagerAdapter = new StickerPagerAdapter(context);
        pagerAdapter.setPageStickers(pageStickers);
        pagerAdapter.setListener(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        RecyclerView manageList = (RecyclerView) findViewById(R.id.sticker_manage_list);
        manageList.setLayoutManager(new GridLayoutManager(context, 6));
        manageAdapter = new com.cydelor.justshot.menu.widget.StickerAdapter(context);
        manageList.setAdapter(manageAdapter);
        findViewById(R.id.btn_sticker_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedStickers();
            }
        });
        findViewById(R.id.btn_sticker_manage_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                managePanel.setVisibility(GONE);
            }
        });
        // The selection starts from the stored default, so the pages mark it before the user taps
        // anything.
        stickerState.selectedStickerId = AppStorageUtils.getDefaultStickerResId(context);
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    /** Shown for the first time, the menu asks for its scenes. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of ancestors arrive here too; only a change of this view itself is
        // passed on.
        if (changedView == this && listener != null) {
            listener.onStickerShow(visibility == VISIBLE);
            // The scene list stays empty until a non-empty list reaches setScenes, so every
            // showing until then asks again.
            if (visibility == VISIBLE && scenes.isEmpty()) {
                reloadScenes();
            }
        }
    }

    public void reloadScenes() {
        if (listener != null) {
            listener.onLoadScenes(true);
        }
    }

    /**
     * A new list of scenes rebuilds the tabs and pages and shows the scene shown before, else the
     * last one chosen. Null (nothing could be loaded) keeps what the menu has.
     */
    public void setScenes(List<Scene> list, boolean updated) {
        // List equality compares element by element, so an identical list does nothing; an empty
        // list while none is held also returns here because it equals the empty start list.
        if (list == null || list.equals(scenes)) {
            return;
        }
        // A copy, so positions in tabs, pager and scenes keep matching whatever the caller does
        // with its list.
        scenes = new ArrayList<>(list);
        sceneTabs.removeAllViews();
        for (int i = 0; i < scenes.size(); i++) {
            final int position = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.sticker_scene_tab, sceneTabs, false);
            tab.setText(scenes.get(i).getScene_name());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            sceneTabs.addView(tab);
        }
        pagerAdapter.setScenes(scenes);
        pagerAdapter.notifyDataSetChanged();
        // The stored default scene is built from its id alone and matched by contains, so it is
        // found only if Scene's equality matches it to a list entry; otherwise the first scene is
        // shown.
        Scene shown = currentScene != null && scenes.contains(currentScene) ? currentScene
                : Scene.createById(AppStorageUtils.getDefaultSceneResId(getContext()));
        // Reached with an empty list only when a non-empty one was held before; there is then
        // nothing to select.
        if (!scenes.isEmpty()) {
            selectScene(scenes.contains(shown) ? shown : scenes.get(0));
        }
    }

    public void selectScene(Scene scene) {
        int position = scenes.indexOf(scene);
        if (position < 0) {
            return;
        }
        // ViewPager reports a page only when the current item changes, so for the page already
        // shown onPageSelected is called directly to still mark the tab and load its stickers.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        } else {
            onPageSelected(position);
        }
    }

    public void showScene(Scene scene) {
        selectScene(scene);
    }

    @Override
    public void onPageSelected(int position) {
        currentScene = scenes.get(position);
        for (int i = 0; i < sceneTabs.getChildCount(); i++) {
            sceneTabs.getChildAt(i).setSelected(i == position);
        }
        int sceneId = currentScene.getScene_id();
        if (listener != null) {
            listener.onStickerIndexChanged(sceneId, position);
        }
        // The "MY" page is built here from the used stickers; any other scene is requested once,
        // e.g. scene 5 asks the presenter the first time and not again after showStickers has
        // stored its list.
        if (sceneId == Scene.MY_SCENE_ID) {
            showMyStickers();
        } else if (pageStickers.get(sceneId) == null && listener != null) {
            listener.onSceneSelected(currentScene, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The scene's stickers; with forceDownload, each one not on the device is downloaded. */
    public void showStickers(List<Sticker> stickers, Scene scene, boolean forceDownload) {
        pageStickers.put(scene.getScene_id(), stickers);
        pagerAdapter.notifyDataSetChanged();
        if (forceDownload) {
            for (Sticker sticker : stickers) {
                String status = stickerState.getStickerStatus(sticker.getRes_id());
                // Downloads stickers with a non-negative id whose code is absent, "0" or "3",
                // skipping those already downloading ("1") or done ("2").
                if (sticker.getRes_id() >= 0 && (status == null || "0".equals(status) || "3".equals(status))) {
                    downloadSticker(sticker, false);
                }
            }
        }
    }

    public void setSceneStickers(List<Sticker> stickers, Scene scene, boolean isCache) {
        // A cached list is passed on as forceDownload, so cached stickers not yet on the device
        // start downloading.
        showStickers(stickers, scene, isCache);
    }

    /** Pages are bound again from their stickers' states. */
    public void updateScene(Scene scene) {
        // The scene is not used; every page is bound again.
        pagerAdapter.notifyDataSetChanged();
    }

    public void refreshScene(Scene scene) {
        updateScene(scene);
    }

    /** The used stickers, shown on the "MY" page. */
    public void setStickers(List<Sticker> stickers) {
        myStickers = new ArrayList<>(stickers);
        // When another page is shown, the "MY" page is rebuilt on its next selection in
        // onPageSelected.
        if (currentScene != null && currentScene.getScene_id() == Scene.MY_SCENE_ID) {
            showMyStickers();
        }
    }

    private void showMyStickers() {
        List<Sticker> page = new ArrayList<>();
        // A fresh list each time, starting with the empty-sticker cell, so the "MY" page always
        // has at least one item.
        page.add(new Sticker(Sticker.EMPTY_STICKER_ID, Sticker.EMPTY_STICKER_ICON, "", 0));
        page.addAll(myStickers);
        pageStickers.put(Scene.MY_SCENE_ID, page);
        pagerAdapter.notifyDataSetChanged();
    }

    /** The menu shows that no sticker is chosen. */
    public void setEmptyRes(boolean empty) {
        if (empty) {
            // -1 is the id for no selection, the same value used when a selected sticker is
            // deleted.
            stickerState.selectedStickerId = -1;
            updateScene(currentScene);
        }
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    @Override
    public void onTrashClick() {
        // Clearing stickerList first means a freshly opened grid has nothing marked for deletion;
        // the grid gets a copy of the used stickers.
        stickerState.stickerList.clear();
        manageAdapter.setStickers(new ArrayList<>(myStickers));
        manageAdapter.notifyDataSetChanged();
        managePanel.setVisibility(VISIBLE);
    }

    @Override
    public void onOneKeyClick(int selectedPosition) {
        if (listener != null && currentScene != null) {
            // Asks for the current scene again with forceDownload, so each of its stickers not on
            // the device is fetched.
            listener.onSceneSelected(currentScene, true);
        }
    }

    @Override
    public void onStickerSelect(Sticker sticker, int selectedPosition) {
        AppStorageUtils.setStickerUseTime(getContext(), System.currentTimeMillis(), sticker.getRes_id());
        stickerState.addSticker(sticker, null);
        if (sticker.isNeedLockSticker()) {
            stickerState.unlockSticker(sticker.getRes_id() + "");
        }
        if (!myStickers.contains(sticker)) {
            // New stickers go to the front; contains relies on Sticker's equality, so an equal
            // sticker is not added twice.
            myStickers.add(0, sticker);
        }
        if (listener != null) {
            listener.onStickerSelected(StickerPathUtils.getStickerPath(getContext(), sticker), sticker.getRes_id());
            // A bgm_type of 1 gives full background-music volume, any other value mutes it.
            listener.onBgmVolumeChanged(sticker.getBgm_type() == 1 ? 1f : 0f);
        }
    }

    @Override
    public void onStickerDownload(Sticker sticker) {
        downloadSticker(sticker, true);
    }

    /** Downloads and unpacks the package into the sticker's folder; the dialog shows the progress. */
    private void downloadSticker(Sticker sticker, boolean showDialog) {
        final int id = sticker.getRes_id();
        String url = sticker.getRes_package();
        String dir = StickerPathUtils.getStickerPath(getContext(), sticker) + "/";
        // Set before the download starts so an automatic pass in showStickers does not start the
        // same download again.
        stickerState.putStickerStatus(id, "1");
        if (showDialog) {
            new StickerAdDialog(getContext(), sticker).show();
        }
        DownloadUtils.createDir(dir);
        com.cydelor.justshot.manager.StickerManager.getInstance().downloadSticker(url, dir,
                url.substring(url.lastIndexOf('/') + 1), new DownloadCallback() {
                    @Override
                    public void onSuccess(String outputFile) {
                        // Each result updates the sticker's code and rebinds all pages so its cell
                        // shows the new state.
                        stickerState.putStickerStatus(id, "2");
                        updateScene(currentScene);
                    }

                    @Override
                    public void onFailure(String url, int errorCode, String msg) {
                        stickerState.putStickerStatus(id, "3");
                        updateScene(currentScene);
                    }
                });
    }

    /** Deletes the packages of the stickers chosen in the grid; a deleted sticker in use is taken off. */
    private void deleteSelectedStickers() {
        // Iterates a copy, so the loop is unaffected if the calls inside change stickerList.
        for (Sticker sticker : new ArrayList<>(stickerState.stickerList)) {
            int id = sticker.getRes_id();
            // Asset stickers keep their code; downloaded ones go back to "0", which a forced
            // showStickers treats as not on the device.
            if (!StickerPathUtils.isAssetSticker(id)) {
                DownloadUtils.createDir(StickerPathUtils.getStickerPath(getContext(), sticker));
                stickerState.putStickerStatus(id, "0");
            }
            stickerState.removeUsedSticker(sticker);
            myStickers.remove(sticker);
            // Deleting the selected sticker clears the selection and tells the presenter with an
            // empty path and id -1.
            if (stickerState.selectedStickerId == id) {
                stickerState.selectedStickerId = -1;
                if (listener != null) {
                    listener.onStickerSelected("", -1);
                }
            }
        }
        // After saving, onTrashClick refills the grid from the shortened list and clears the
        // marks, and the "MY" page is rebuilt.
        stickerState.saveStickers();
        onTrashClick();
        showMyStickers();
    }

    /** Asks again for the scene shown when a load failed, and shows the current states. */
    public void refreshState() {
        // Both flags are cleared before asking so a second call does not ask again; the pages are
        // rebound either way.
        if ((needRefresh || stickerLoading) && currentScene != null && listener != null) {
            needRefresh = false;
            stickerLoading = false;
            listener.onSceneSelected(currentScene, false);
        }
        updateScene(currentScene);
    }

    public void onResume() {
        stickerState.loadLockState();
    }

    public void onPause() {
        stickerState.saveLockState();
    }

    /** Late results no longer reach the presenter. */
    public void release() {
        // Every listener call in this class checks for null, so after release taps and late
        // results reach no presenter.
        listener = null;
    }

    public void onMenuResume() {
        // Lock state is loaded before refreshState rebinds the pages.
        onResume();
        refreshState();
    }

    public void onMenuPause() {
        onPause();
    }

    public void onMenuStop() {
        // The used-sticker list is saved when the menu stops, as it is after a deletion.
        stickerState.saveStickers();
    }
}
