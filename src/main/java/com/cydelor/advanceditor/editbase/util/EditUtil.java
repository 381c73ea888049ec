/*
 * Static helpers shared by the editor, mostly stateless wrappers. The stateful parts are the
 * camera folder path and the progress runner. The camera path is fixed once, when the class loads,
 * from a static initializer that picks the DCIM folder by device model. runWithProgress shows a
 * modal dialog on the calling thread and hands the task to a ProgressTask on a new thread. When
 * the task ends, that ProgressTask posts the dialog's dismissal back through the given handler.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;

import com.cydelor.advanceditor.editbase.R;

import java.io.Closeable;

public class EditUtil {

    /**
     * Throws an AssertionError with no message when the expression is false. Unlike the assert
     * keyword, this check runs whether or not assertions are enabled.
     */
    public static void assertTrue(boolean expression) {
        if (!expression) {
            throw new AssertionError();
        }
    }

    /**
     * Accepts null and swallows every Throwable from close, including Errors, so a caller in a
     * finally block never sees a second failure.
     */
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Blocks the caller until the thread ends, and ignores null. If the caller is interrupted, the
     * stack trace is printed and the method returns while the thread may still be running.
     */
    public static void joinThread(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each coordinate is cast, which truncates toward zero: a left of 10.7 becomes 10, a top of
     * -0.5 becomes 0 and a right of 99.9 becomes 99.
     */
    public static Rect toRect(RectF rectF) {
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    private static final String dcimPath;

    /**
     * Set once in the static initializer as the chosen DCIM folder plus /Camera.
     */
    public static final String cameraPath;

    /**
     * Must be called on the UI thread, since it creates and shows the dialog. The handler should
     * belong to the main looper because the dismissal runs on it. The dialog is not cancelable, so
     * it stays up until the task returns or throws.
     */
    public static void runWithProgress(Activity activity, Runnable task, Handler handler) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.adedit_camera_panel_progress);
        dialog.setCancelable(false);
        dialog.show();

        Thread t = new Thread(new ProgressTask(activity, task, dialog, handler));
        t.start();
    }

    static {
        // Some devices keep the DCIM folder outside the default public directory
        dcimPath = "Lenovo_A398t+".equals(DeviceUtil.getModel()) ? "/storage/sdcard1/DCIM" :
                "Coolpad".equals(DeviceUtil.getModel()) ? "/mnt/internal/DCIM"
                : Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        // Assigned after dcimPath because it is built from it.
        cameraPath = dcimPath + "/Camera";
    }

    /**
     * Runs the task on the worker thread and posts the dismissal afterwards even when the task
     * throws, because the post sits in finally.
     */
    private static class ProgressTask implements Runnable {

        private final Dialog dialog;
        private final Runnable task;
        private final Handler handler;

        private final Runnable dismissAction = new Runnable() {

            @Override
            public void run() {
                // Skips the dismissal when the dialog has no window or is no longer showing.
                if (dialog.getWindow() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        };

        public ProgressTask(Activity activity, Runnable task, Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissAction);
            }
        }
    }

}
