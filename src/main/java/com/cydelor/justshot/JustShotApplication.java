package com.cydelor.justshot;

import android.app.Application;

/**
 * The app's Application: hands its context to the singletons that read one and starts what the
 * app starts once.
 */
public class JustShotApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().context = this;
        registerActivityLifecycleCallbacks(new ActivityPerformanceTracker());
    }
}
