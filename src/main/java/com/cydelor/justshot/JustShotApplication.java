package com.cydelor.justshot;

import android.app.Application;
import android.util.DisplayMetrics;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.common.push.pushCore.PushManager;
import com.cydelor.justshot.camera.CameraActivity;
import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.stickersdk.StickerSdk;
import com.lanrovo.render.engine.EngineLoader;

/**
 * The app's Application: hands its context to the singletons that read one and starts what the
 * app starts once.
 */
public class JustShotApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig config = AppConfig.getInstance();
        config.context = this;
        // The screen metrics live in AppConfig, where the views read them.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.screenWidth = dm.widthPixels;
        config.screenHeight = dm.heightPixels;
        config.realScreenHeight = AppStorageUtils.getScreenSize(this).getHeight();
        int statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
        config.setStatusBarHeight(statusBar > 0 ? getResources().getDimensionPixelSize(statusBar) : 0);
        registerActivityLifecycleCallbacks(new ActivityPerformanceTracker());
        // Downloaded sticker packages live in the app's files; the download manager reports to
        // the screens that listen.
        AppConfig.defaultPackageTag = getFilesDir().getAbsolutePath() + "/sticker";
        StickerManager.getInstance().init(this);
        // The media library, then the render engine's libraries, sticker resources and filter
        // catalogue, once, before any camera or editor screen.
        StickerSdk.init(this, false);
        EngineLoader.initEngine(this, false);
        // Push: taps open the launcher unless a message names a screen; subscribes to the topics.
        PushManager.init(this, CameraActivity.class.getName(), R.drawable.ic_launcher);
    }
}
