package com.cydelor.appprefs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.cydelor.advanceditor.editbase.util.FileUtil;

/**
 * Small helpers of the settings screens.
 */
public class FileTextReader {

    /** True when a network is connected (NetworkUtils sees one of its types). */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getNetworkType(context) != 0;
    }

    /** The UTF-8 text of a file, or null when it can't be read. */
    public static String readText(String path) {
        return FileUtil.readString(path);
    }

    /** Runs task later on the handler's thread, unless the activity is closing by then. */
    public static void runAsync(final Activity activity, final Runnable task, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    task.run();
                }
            }
        });
    }
}
