/*
 * Drives the photo editor's sticker menu: it loads scenes and their stickers through SceneLoader,
 * pushes the results into the StickerMenu and forwards menu events to the host. onCreate must run
 * first, because it fetches the menu from the host and installs the menu listener, and the
 * lifecycle methods assume the menu is set. A chosen sticker is stored as the default through
 * AppStorageUtils before the host applies it. The aprilActOpen flag is kept across instance state
 * and, when set, narrows the scene list to a single scene.
 */
package com.cydelor.justshot.camera.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.camera.ui.SceneLoader;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerMenuPresenter extends BasePresenter implements EditorContract.StickerPresenter {
    private EditorContract.Host host;
    private StickerMenu stickerMenu;
    private SceneLoader sceneLoader;
    /**
     * Saved and restored with the instance state; when true, updateScenes shows only the scene
     * built with id 161 or its loaded equal.
     */
    private boolean aprilActOpen = false;
    public StickerMenuPresenter(EditorContract.Host host) {
        this.host = host;
        // The loader's sticker callback marks the menu as loading at start and later hands it the
        // loaded stickers. Both steps are skipped while the menu is not yet set.
        this.sceneLoader = new SceneLoader(host.getActivity(), new SceneLoader.StickerCallback() {
            @Override
            public void onLoadStart() {
                if (stickerMenu != null) {
                    stickerMenu.stickerLoading = true;
                }
            }

            @Override
            public void onStickersLoaded(List<Sticker> stickers) {
                if (stickerMenu != null) {
                    stickerMenu.setStickers(stickers);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        stickerMenu = host.getMenuListener().getStickerMenu2();
        bindMenuListener();
    }

    /**
     * Seeds a callback with one local hot scene, then asks SceneLoader for the scene list, passing
     * isReload through.
     */
    private void loadHotScenes(boolean isReload) {
        List<Scene> scenes = new ArrayList<>();
        Scene hotScene = new Scene(Scene.HOT_SCENE_ID, Scene.LOCAL_SCENE_NAME, Scene.LOCAL_SCENE_ICON, 1);
        scenes.add(hotScene);
        sceneLoader.loadScenes(new SceneCallbackImpl(scenes), isReload);
    }

    private void onSceneSelected(Scene scene, boolean isReload) {
        // The MY scene is shown directly, without loading. Among the other scenes, fake-sticker
        // scenes and reloads use loadSceneStickers and the rest use reloadSceneStickers. A null
        // scene is ignored.
        if (scene != null) {
            if (scene.getScene_id() == Scene.MY_SCENE_ID) {
                if (stickerMenu != null) {
                    stickerMenu.showScene(scene);
                }
            } else {
                if (scene.isFakeSticker() || isReload) {
                    sceneLoader.loadSceneStickers(new SceneCallbackImpl(null), scene);
                } else {
                    sceneLoader.reloadSceneStickers(new SceneCallbackImpl(null), scene);
                }
            }
        }
    }

    private void bindMenuListener() {
        stickerMenu.setMenuListener(new StickerMenu.MenuListener() {
            @Override
            public void onStickerChanged(String stickerPath, int useCount) {
                // A non-empty path is stored as the default sticker, with useCount as its resource
                // id; an empty one stores "" and -1. The host is told in both cases.
                if (!TextUtils.isEmpty(stickerPath)) {
                    AppStorageUtils.setDefaultSticker(host.getActivity(), stickerPath);
                    AppStorageUtils.setDefaultStickerResId(host.getActivity(), useCount);
                } else {
                    AppStorageUtils.setDefaultSticker(host.getActivity(), "");
                    AppStorageUtils.setDefaultStickerResId(host.getActivity(), -1);
                }
                host.onStickerSelected(stickerPath);
            }

            @Override
            public void onFaceMenuToggle(boolean show) {
                host.getMenuListener().setFaceMenuEnabled(show);
            }

            @Override
            public void onRenderSize(int width, int height) {
                host.onRenderSize(width, height);
            }

            @Override
            public void onStickTipRequested() {
                host.getMenuListener().setShowStickTip(true);
            }

            @Override
            public void onBgmVolumeChanged(float volume) {
                host.getMenuListener().setBgmVolume(volume);
            }

            @Override
            public void onLoadScenes(boolean reload) {
                loadHotScenes(reload);
            }

            @Override
            public void onSceneSelected(Scene scene, boolean reload) {
                StickerMenuPresenter.this.onSceneSelected(scene, reload);
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isAprilActOpen", aprilActOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            aprilActOpen = inState.getBoolean("isAprilActOpen");
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        stickerMenu.onMenuResume();
    }

    @Override
    public void onPause() {
        stickerMenu.onMenuPause();
    }

    @Override
    public void onStop() {
        stickerMenu.onMenuStop();
    }
    /**
     * Each request gets its own callback. The scene list it holds starts with any seeded scenes
     * and is rebuilt on each load result.
     */
    private class SceneCallbackImpl implements SceneLoader.SceneCallback {
        List<Scene> scenes = new ArrayList<>();
        public SceneCallbackImpl(List<Scene> preScenes) {
            if (preScenes != null) {
                scenes.addAll(preScenes);
            }
        }
        @Override
        public void onScenesLoaded(List<Scene> scenes) {
            updateScenes(scenes, false);
        }

        @Override
        public void onMoreScenesLoaded(List<Scene> scenes) {
            updateScenes(scenes, true);
        }

        private void updateScenes(List<Scene> sceneList, boolean isNeddPre) {
            if (sceneList != null && sceneList.size() > 0) {
                // The list is rebuilt from the loaded scenes with a MY entry inserted at index 0,
                // so loaded [A, B] becomes [MY, A, B].
                scenes.clear();
                Scene addScene = new Scene(Scene.MY_SCENE_ID, "MY", Scene.LOCAL_SCENE_ICON, 0);
                scenes.addAll(sceneList);
                scenes.add(0, addScene);
                if (aprilActOpen) {
                    // 活动开启时只显示活动场景
                    Scene aprilScene = new Scene(161, Scene.LOCAL_PROMOTION_NAME, Sticker.FAKE_STICKER_RES_ICON, 0);
                    // If the loaded list holds a scene equal to the locally built one, that loaded
                    // instance is used instead. Either way the displayed list is cut to this
                    // single scene.
                    int aprilSceneIndex = sceneList.indexOf(aprilScene);
                    if (aprilSceneIndex != -1) {
                        aprilScene = sceneList.get(aprilSceneIndex);
                    }
                    scenes.clear();
                    scenes.add(aprilScene);
                }
                if (stickerMenu != null) {
                    stickerMenu.setScenes(scenes, isNeddPre);
                }
            } else {
                // A null or empty result still reaches the menu, as null.
                if (stickerMenu != null) {
                    stickerMenu.setScenes(null, isNeddPre);
                }
            }
            // After a further page of scenes arrives, a fresh hot-scene load starts with isReload
            // false.
            if (isNeddPre) {
                loadHotScenes(false);
            }
        }

        @Override
        public void onLoadingStarted() {
            if (stickerMenu != null) {
                stickerMenu.showLoading();
            }
        }

        @Override
        public void onSceneLoaded(Scene scene) {
            if (stickerMenu != null) {
                stickerMenu.showScene(scene);
            }
        }

        @Override
        public void onStickersLoaded(List<Sticker> stickers, Scene scene, boolean isCache) {
            // Only a non-empty sticker list is passed to the menu.
            if (stickers != null && !stickers.isEmpty()) {
                if ("release".startsWith("debugTest")) {
                    stickers.add(0, new Sticker(Sticker.ONE_KEY_DOWNLOADED_STICKER_ID, scene.isFakeSticker() ? Sticker.FAKE_ONE_KEY_DOWNLOAD_STICKER : "", "", -1));
                }
                stickerMenu.setSceneStickers(stickers, scene, isCache);
            }
        }

        @Override
        public void onLoadingFinished() {
            if (stickerMenu != null) {
                stickerMenu.hideLoading();
            }
        }

        @Override
        public void onSceneStickersLoaded(Scene scene) {
            if (stickerMenu != null) {
                stickerMenu.refreshScene(scene);
            }
        }
    }
}
