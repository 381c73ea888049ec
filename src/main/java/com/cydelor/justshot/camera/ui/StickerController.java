/*
 * Presenter that connects the camera's sticker menu to a SceneLoader and to saved sticker
 * preferences. The constructor builds the loader with a callback that feeds stickers into the
 * menu, but the menu itself is only fetched in onAttach, so callbacks that can fire early check it
 * for null. Menu events flow through bindMenuListener into loadHotScenes and dispatchScene, which
 * hand a fresh SceneCallbackImpl to the loader. That callback rebuilds the scene list and pushes
 * scenes, stickers and loading state back into the menu. The aprilActOpen flag, set in onDetach
 * and kept across saveState and restoreState, makes scene updates collapse to a single promotion
 * scene.
 */
package com.cydelor.justshot.camera.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.ui.base.BasePresenter;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerController extends BasePresenter implements CameraContract.StickerPresenter {

  private CameraContract.StickerView view;
  private SceneLoader sceneLoader;
  private StickerMenu stickerMenu;
  /**
   * When true, updateScenes replaces the whole scene list with one promotion scene; it is stored
   * in the state bundle under "isAprilActOpen".
   */
  private boolean aprilActOpen = false;

  public StickerController(CameraContract.StickerView view) {
    this.view = view;
    // Loader callbacks can arrive before onAttach has fetched the menu, hence the null checks;
    // onRefreshNeeded only flags the menu instead of reloading it at once.
    sceneLoader = new SceneLoader(view.getContext(), new SceneLoader.StickerCallback() {
      @Override
      public void onRefreshNeeded() {
        if (stickerMenu != null) {
          stickerMenu.needRefresh = true;
        }
      }

      @Override
      public void onStickersReady(List<Sticker> data) {
        if (stickerMenu != null) {
          stickerMenu.setStickers(data);
        }
      }
    });
  }

  @Override
  public void onAttach() {
    // Must run before onPause, onResume and onDestroy, which use stickerMenu without a null check.
    stickerMenu = view.getCameraView().getStickerMenu();
    bindMenuListener();
  }

  @Override
  public void onDetach() {
    // The flag is set before reloadScenes so any scene list delivered afterwards through
    // updateScenes is reduced to the promotion scene.
    aprilActOpen = true;
    if (stickerMenu != null) {
      stickerMenu.reloadScenes();
    }
  }

  @Override
  public void recordSpecialSticker(SpecialSticker sticker) {
    // Stores the show time and files the sticker under the "push" key that checkPushTip later
    // tests.
    StickerManager.getInstance().getStickerTimes().put(sticker, System.currentTimeMillis());
    StickerManager.getInstance().putSpecialSticker(sticker, "push");
    sticker.setTipShown(true);
  }

  @Override
  public void checkPushTip() {
    //判断是否需要提示tip
    if (stickerMenu != null
        && !AppStorageUtils.hasShownPushTip(view.getContext())
        && StickerManager.getInstance().getSpecialSticker("push") != null) {
      //显示push的tip
      view.getCameraView().postDelayed(new Runnable() {
        @Override
        public void run() {
          //如果当前没显示贴图才显示
          if (stickerMenu.getVisibility() != View.VISIBLE) {
            // Clears the "push" slot that the outer check tests, so later calls do not queue the
            // tip again until recordSpecialSticker stores a new sticker.
            StickerManager.getInstance().putSpecialSticker(null, "push");
            view.getCameraView().showTip(4354);
          }
        }
      }, 200);
    }
  }

  /**
   * The download flag is passed straight to the loader; the menu chooses it, while updateScenes
   * always passes false.
   */
  private void loadHotScenes(boolean download) {
    List<Scene> hotScenes = new ArrayList<>();
    Scene hotScene = new Scene(Scene.HOT_SCENE_ID, Scene.LOCAL_SCENE_NAME, Scene.LOCAL_SCENE_ICON, 1);
    hotScenes.add(hotScene);

    sceneLoader.loadScenes(new SceneCallbackImpl(hotScenes), download);
  }

  /**
   * The local MY scene is selected in the menu directly with no loader call; other scenes take the
   * download path when they are fake stickers or the caller forces it, and otherwise take
   * loadSceneStickers.
   */
  private void dispatchScene(Scene scene, boolean force) {
    if (scene != null) {
      if (scene.getScene_id() == Scene.MY_SCENE_ID) {
        // My sticker
        if (stickerMenu != null) {
          stickerMenu.selectScene(scene);
        }
      } else {
        if (scene.isFakeSticker() || force) {
          sceneLoader.downloadSceneStickers(new SceneCallbackImpl(null), scene);
        } else {
          sceneLoader.loadSceneStickers(new SceneCallbackImpl(null), scene);
        }
      }
    }
  }

  private void bindMenuListener() {
    stickerMenu.setMenuListener(new StickerMenu.MenuListener() {
      @Override
      public void onStickerSelected(String guid, int stickerID) {
        // A null or empty guid clears the saved default, storing an empty guid and resource id -1.
        if (!TextUtils.isEmpty(guid)) {
          AppStorageUtils.setDefaultSticker(view.getContext(), guid);
          AppStorageUtils.setDefaultStickerResId(view.getContext(), stickerID);
        } else {
          AppStorageUtils.setDefaultSticker(view.getContext(), "");
          AppStorageUtils.setDefaultStickerResId(view.getContext(), -1);
        }
        StickerController.this.view.onStickerSelected(guid);
      }

      @Override
      public void onStickerShow(boolean isShowSticker) {
        view.getCameraView().setStickerShowing(isShowSticker);
      }

      @Override
      public void onStickerIndexChanged(int id, int position) {
        view.onStickerIndexChanged(id, position);
      }

      @Override
      public void onShowStickTip() {
        view.getCameraView().setShowStickTip(true);
      }

      @Override
      public void onBgmVolumeChanged(float volume) {
        view.getBgmController().setBgmVolume(volume);
      }

      @Override
      public void onLoadScenes(boolean autoLoadHotScenes) {
        loadHotScenes(autoLoadHotScenes);
      }

      @Override
      public void onSceneSelected(Scene scene, boolean forceDownload) {
        dispatchScene(scene, forceDownload);
      }
    });
  }

  /**
   * One instance is created per loader request and keeps its own scene list, so separate requests
   * do not share that list.
   */
  private class SceneCallbackImpl implements SceneLoader.SceneCallback {

    List<Scene> scenes = new ArrayList<>();

    public SceneCallbackImpl(List<Scene> scenes) {
      if (scenes != null) {
        this.scenes.addAll(scenes);
      }
    }

    @Override
    public void onScenesLoaded(List<Scene> data) {
      updateScenes(data, false);
    }

    @Override
    public void onScenesUpdated(List<Scene> data) {
      updateScenes(data, true);
    }

    @Override
    public void showProgress() {
      if (stickerMenu != null) {
        stickerMenu.showLoading();
      }
    }

    @Override
    public void showScene(Scene scene) {
      if (stickerMenu != null) {
        stickerMenu.selectScene(scene);
      }
    }

    @Override
    public void onStickersLoaded(List<Sticker> data, Scene scene, boolean isForceDownload) {
      // Null or empty results leave the menu unchanged.
      if (data != null && !data.isEmpty()) {
        if ("release".startsWith("debugTest")) {
          data.add(0, new Sticker(Sticker.ONE_KEY_DOWNLOADED_STICKER_ID, scene.isFakeSticker() ? Sticker.FAKE_ONE_KEY_DOWNLOAD_STICKER : "", "", -1));
        }
        stickerMenu.showStickers(data, scene, isForceDownload);
      }
    }

    @Override
    public void hideProgress() {
      if (stickerMenu != null) {
        stickerMenu.hideLoading();
      }
    }

    @Override
    public void onSceneChanged(Scene scene) {
      if (stickerMenu != null) {
        stickerMenu.updateScene(scene);
      }
    }

    /**
     * Example: data [A, B] gives [MY, A, B] with MY at index 0. With aprilActOpen it becomes just
     * [promotion], using the entry from data that indexOf matches by Scene equality, or else the
     * locally built scene.
     */
    private void updateScenes(List<Scene> data, boolean onUpdated) {
      if (data != null && data.size() > 0) {
        scenes.clear();

        Scene myScene = new Scene(Scene.MY_SCENE_ID, "MY", Scene.LOCAL_SCENE_ICON, 0);
        scenes.addAll(data);
        scenes.add(0, myScene);

        if (aprilActOpen) {
          Scene promotion = new Scene(161, Scene.LOCAL_PROMOTION_NAME, Sticker.FAKE_STICKER_RES_ICON, 0);
          int targetIndex = data.indexOf(promotion);
          if (targetIndex != -1) {
            promotion = data.get(targetIndex);
          }
          scenes.clear();
          scenes.add(promotion);
        }
        if (stickerMenu != null) {
          stickerMenu.setScenes(scenes, onUpdated);
        }
      } else {
        if (stickerMenu != null) {
          stickerMenu.setScenes(null, onUpdated);
        }
      }
      // Only update callbacks trigger a follow-up hot-scene load, without download; initial loads
      // do not.
      if (onUpdated) {
        loadHotScenes(false);
      }
    }
  }

  /*Activity Life*/
  @Override
  public void saveState(Bundle outState) {
    // The key must match the one read in restoreState.
    outState.putBoolean("isAprilActOpen", aprilActOpen);
    super.saveState(outState);
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    // A null bundle keeps the current flag value.
    if (savedInstanceState != null) {
      aprilActOpen = savedInstanceState.getBoolean("isAprilActOpen");
    }
    super.restoreState(savedInstanceState);
  }

  @Override
  public void onPause() {
    stickerMenu.onPause();
  }

  @Override
  public void onResume() {
    stickerMenu.onResume();
    stickerMenu.refreshState();
  }

  @Override
  public void onDestroy() {
    stickerMenu.release();
  }
}
