package com.cydelor.justshot;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's screens: keeps the content root for posting work, and sets up a full-screen
 * window.
 */
public class BaseActivity extends Activity {
    protected View rootView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootView = findViewById(android.R.id.content);
    }

    /** Full screen without a title, kept on while the screen shows. */
    protected void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
