/*
 * Fetches the scene list, a scene's stickers and the recommended stickers through the shop
 * server's scene API, storing each answer in LocalStorage under sticker_scenes, sticker_scene_
 * plus the scene id, and ad_sticker_recommend_list. All requests pass through request, which
 * checks the network and the response and hands results or errors to the main thread; fail shows a
 * toast before every error. Every sticker list given to a callback first passes through
 * fillStatus, which records in the shared StickerManager whether each package is present. The
 * constructor adds the stored sticker list to StickerManager's used stickers.
 */
package com.cydelor.justshot.camera.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.appprefs.StickerPathUtils;
import com.cydelor.common.storage.LocalStorage;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.R;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.shop.server.ShopServerApi;
import com.cydelor.shop.server.api.Callback2;
import com.cydelor.shop.server.response.BaseResponse;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.response.StickerMessage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Scenes and their stickers from the app's server, kept in LocalStorage so that the last ones stay
 * when the network or the server fails (the user is told so). Results arrive on the main thread.
 */
public class SceneLoader {

    /** The camera's names hand on to the photo editor's. */
    public interface StickerCallback {
        /**
         * Either name may be overridden, since the first calls the second; an implementer that
         * overrides neither gets no effect.
         */
        default void onRefreshNeeded() {
            onLoadStart();
        }

        default void onStickersReady(List<Sticker> data) {
            onStickersLoaded(data);
        }

        default void onLoadStart() {
        }

        default void onStickersLoaded(List<Sticker> stickers) {
        }
    }

    /** The camera's names hand on to the photo editor's. */
    public interface SceneCallback {
        void onScenesLoaded(List<Scene> data);

        /**
         * isForceDownload is true only for calls that come from downloadSceneStickers.
         */
        void onStickersLoaded(List<Sticker> data, Scene scene, boolean isForceDownload);

        /**
         * Same chaining as in StickerCallback: onScenesUpdated, showProgress, showScene,
         * hideProgress and onSceneChanged each fall through to a no-op method of another name.
         */
        default void onScenesUpdated(List<Scene> data) {
            onMoreScenesLoaded(data);
        }

        default void showProgress() {
            onLoadingStarted();
        }

        default void showScene(Scene scene) {
            onSceneLoaded(scene);
        }

        default void hideProgress() {
            onLoadingFinished();
        }

        default void onSceneChanged(Scene scene) {
            onSceneStickersLoaded(scene);
        }

        default void onMoreScenesLoaded(List<Scene> scenes) {
        }

        default void onLoadingStarted() {
        }

        default void onSceneLoaded(Scene scene) {
        }

        default void onLoadingFinished() {
        }

        default void onSceneStickersLoaded(Scene scene) {
        }
    }

    private final Context context;
    private final StickerCallback stickerCallback;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread Retrofit
     * answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public SceneLoader(Context context, StickerCallback stickerCallback) {
        this.context = context;
        this.stickerCallback = stickerCallback;
        List<Sticker> used = LocalStorage.getInstance(context).getList("sticker", Sticker.class);
        if (used != null) {
            StickerManager.getInstance().usedStickers.addAll(used);
        }
    }

    /**
     * The kept scenes first; with download, then the server's, as an update. The used stickers go
     * to the sticker callback.
     */
    public void loadScenes(final SceneCallback callback, boolean download) {
        // Progress is hidden on each path below: at once without download, or in onResult or
        // onError.
        callback.showProgress();
        // The used stickers are copied before fillStatus walks them, and they reach the sticker
        // callback before any scene does.
        stickerCallback.onStickersReady(fillStatus(new ArrayList<>(StickerManager.getInstance().usedStickers)));
        // Held final so that onError can tell whether cached scenes were already shown.
        final List<Scene> kept = LocalStorage.getInstance(context).getList("sticker_scenes", Scene.class);
        if (kept != null) {
            callback.onScenesLoaded(kept);
        }
        if (!download) {
            callback.hideProgress();
            return;
        }
        request("sceneList", Collections.<String, String>emptyMap(), new Callback2<String>() {
            @Override
            public void onResult(String data, boolean success) {
                List<Scene> scenes = Arrays.asList(gson.fromJson(data, Scene[].class));
                // Stored before the callback runs, so a later call without download shows this
                // list.
                LocalStorage.getInstance(context).put("sticker_scenes", scenes);
                callback.hideProgress();
                callback.onScenesUpdated(scenes);
                // The recommend request is made only after the scene list has succeeded.
                loadRecommendStickers();
            }

            @Override
            public void onError(String error) {
                callback.hideProgress();
                if (kept == null) {
                    // null tells the callback that neither the cache nor the server had scenes.
                    callback.onScenesLoaded(null);
                }
            }
        });
    }

    /** The stickers that the download dialog recommends. */
    private void loadRecommendStickers() {
        request("stickerRecommend", Collections.<String, String>emptyMap(), new Callback2<String>() {
            @Override
            public void onResult(String data, boolean success) {
                // The list is only stored and no callback hears of it; its errors are dropped,
                // though fail has already shown the network toast.
                LocalStorage.getInstance(context).put("ad_sticker_recommend_list",
                        Arrays.asList(gson.fromJson(data, StickerMessage[].class)));
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** The scene's stickers from the server; the kept ones when it fails. */
    public void loadSceneStickers(SceneCallback callback, Scene scene) {
        // Always asks the server first, unlike the two methods below, which use the cache when it
        // holds the scene.
        loadStickers(callback, scene, false);
    }

    /** The kept stickers of the scene, or the server's when none are kept. */
    public void reloadSceneStickers(SceneCallback callback, Scene scene) {
        List<Sticker> kept = keptStickers(scene);
        if (kept != null) {
            callback.onStickersLoaded(fillStatus(kept), scene, false);
        } else {
            loadStickers(callback, scene, false);
        }
    }

    /** The scene's stickers, to be downloaded all. */
    public void downloadSceneStickers(SceneCallback callback, Scene scene) {
        List<Sticker> kept = keptStickers(scene);
        if (kept != null) {
            callback.onStickersLoaded(fillStatus(kept), scene, true);
        } else {
            loadStickers(callback, scene, true);
        }
    }

    private List<Sticker> keptStickers(Scene scene) {
        // One key per scene, e.g. scene id 7 is kept under sticker_scene_7.
        return LocalStorage.getInstance(context).getList("sticker_scene_" + scene.getScene_id(), Sticker.class);
    }

    private void loadStickers(final SceneCallback callback, final Scene scene, final boolean download) {
        callback.showProgress();
        request("sceneStickers", Collections.singletonMap("scene_id", String.valueOf(scene.getScene_id())), new Callback2<String>() {
            @Override
            public void onResult(String data, boolean success) {
                // Wrapped in an ArrayList because Arrays.asList gives a fixed-size view; the copy
                // is what gets stored and handed on.
                List<Sticker> stickers = new ArrayList<>(Arrays.asList(gson.fromJson(data, Sticker[].class)));
                LocalStorage.getInstance(context).put("sticker_scene_" + scene.getScene_id(), stickers);
                callback.hideProgress();
                callback.onStickersLoaded(fillStatus(stickers), scene, download);
            }

            @Override
            public void onError(String error) {
                callback.hideProgress();
                // On failure the sticker callback hears onRefreshNeeded, which by default means
                // onLoadStart, before any kept stickers are given.
                stickerCallback.onRefreshNeeded();
                List<Sticker> kept = keptStickers(scene);
                // With no kept list the callback gets no onStickersLoaded at all, only
                // hideProgress.
                if (kept != null) {
                    callback.onStickersLoaded(fillStatus(kept), scene, download);
                }
            }
        });
    }

    /**
     * A sticker without a status is ready ("2") when its package is on the device, else not
     * downloaded ("0"). A ready sticker left unused for 14 days is unloaded.
     */
    private List<Sticker> fillStatus(List<Sticker> stickers) {
        StickerManager state = StickerManager.getInstance();
        for (Sticker sticker : stickers) {
            int id = sticker.getRes_id();
            // Negative ids are skipped, and an id that already has a status keeps it, so each id
            // is checked on disk at most once while its status stays in StickerManager.
            if (id < 0 || state.getStickerStatus(id) != null) {
                continue;
            }
            // Asset stickers count as present without a file check; others need the Scene/Config
            // file inside their package folder.
            boolean ready = StickerPathUtils.isAssetSticker(id)
                    || new File(StickerPathUtils.getStickerPath(context, sticker), "Scene/Config").exists();
            // For example, id 15 whose Scene/Config exists is marked 2 and then passed to
            // downloadSticker with no callback.
            state.putStickerStatus(id, ready ? "2" : "0");
            if (ready) {
                state.downloadSticker(context, sticker, null);
            }
        }
        return stickers;
    }

    /** Without a network, or when the server fails, the error is told and the callback gets it. */
    private void request(String api, Map<String, String> params, final Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Even this failure is posted, so it reaches the callback only after the calling
            // method has returned.
            fail(callback, "no network");
            return;
        }
        ShopServerApi.getInstance(context).getSceneApi().request(api, params).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, final Response<BaseResponse> response) {
                final BaseResponse body = response.body();
                // An HTTP 200 whose body code is 500, or whose data is null, still counts as
                // failure and ends as "server answered 200".
                if (response.isSuccessful() && body != null && body.getCode() == 200 && body.getData() != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // success is always true here, since every failure goes to onError
                            // instead.
                            callback.onResult(body.getData(), true);
                        }
                    });
                } else {
                    fail(callback, "server answered " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                fail(callback, t.getMessage());
            }
        });
    }

    private void fail(final Callback2<String> callback, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, R.string.common_network_error);
                callback.onError(error);
            }
        });
    }
}
