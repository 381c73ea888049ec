/*
 * Holds static helpers for right-to-left checks, MediaStore deletion of images or videos, and
 * intents for picking or capturing a photo. The delete methods go through runWithLoading, which
 * shows a blocking loading dialog on the caller's thread and runs the work on a new thread.
 * LoadingRunnable then posts the dialog's dismissal back through a main-looper Handler. Each
 * delete builds a WHERE clause on the DATA column with one placeholder per path, removes the
 * matching MediaStore rows, then removes the files on disk.
 */
package com.melnetor.gallery.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.Locale;

public class Utils {

    /**
     * True only on API 17 (Jelly Bean MR1) or later with an Arabic default language; other
     * right-to-left languages give false.
     */
    public static boolean isRtlSupported() {
        return isArabicLocale() && isJbMr1OrLater();
    }

    public static boolean isJbMr1OrLater() {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isArabicLocale() {
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        return lang.equalsIgnoreCase("ar");
    }

    public static void deleteImages(final Activity context, final String[] paths) {
        runWithLoading(context, new Runnable() {
            @Override
            public void run() {
                if (paths != null) {
                    int length = paths.length;
                    String where = MediaStore.Images.Media.DATA;
                    String whereClause;
                    // The clause has one placeholder per path: three paths give DATA in(?,?,?),
                    // from "in(?" plus length-1 more ",?", while one path gives DATA =?.
                    if (length > 1) {
                        whereClause = where + " in(?";
                        int l = length - 1;
                        while (l > 0) {
                            whereClause += ",?";
                            l--;
                        }

                        whereClause += ")";
                    } else {
                        whereClause = where + " =?";
                    }

                    // The paths themselves are the selection arguments, bound in order to the
                    // placeholders. The returned row count is used only for the log.
                    int deleteNum = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            whereClause, paths);
                    try {//Sdcard上面的删除掉
                        // The MediaStore row and the file are removed separately; File.delete
                        // reports failure by returning false, which is ignored here.
                        for (String file : paths) {
                            new File(file).delete();
                        }
                    } catch (Exception er) {

                    }
                    Log.e("del", "StorageUtil.Class deleteImage deleteImage.size=" + deleteNum);
                }
            }
        }, new Handler(context.getMainLooper()));
    }

    /**
     * Same flow as deleteImages, but against the video table, with files removed through
     * DownloadUtils.deleteFile; any exception ends that loop and is discarded.
     */
    public static void deleteVideos(final Activity context, final String[] paths) {
        runWithLoading(context, new Runnable() {
            @Override
            public void run() {
                if (paths != null) {
                    int length = paths.length;
                    String where = MediaStore.Video.Media.DATA;
                    String whereClause;
                    if (length > 1) {
                        whereClause = where + " in(?";
                        int l = length - 1;
                        while (l > 0) {
                            whereClause += ",?";
                            l--;
                        }

                        whereClause += ")";
                    } else {
                        whereClause = where + " =?";
                    }

                    int deleteNum = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            whereClause, paths);
                    try {
                        for (String path : paths) {
                            DownloadUtils.deleteFile(path);
                        }
                    } catch (Exception er) {

                    }
                    Log.e("del", "StorageUtil.Class deleteVideo deleteVideo.size=" + deleteNum);
                }
            }
        }, new Handler(context.getMainLooper()));
    }

    /**
     * Shows a non-cancelable loading dialog on the calling thread, then runs r on a new thread.
     * The dismissal is posted through handler, so it should post to the thread that showed the
     * dialog, as the delete methods do with the main looper.
     */
    public static void runWithLoading(final Activity activity, final Runnable r, Handler handler) {
        try {
            final Dialog dialog = new Dialog(activity,
                    R.style.Theme_dialog);
            dialog.setContentView(R.layout.commonui_loading_progress);
            dialog.setCancelable(false);
            dialog.show();

            new Thread(new LoadingRunnable(activity, r, dialog, handler)).start();
        } catch (Exception e) {
        }
    }

    // region Intent

    public enum TYPE {
        GALLERY, CAMERA
    }


    /**
     * GALLERY asks a picker for any image type. CAMERA asks for a capture written to
     * DCIM/Camera/IMG_<Unix seconds>.jpg in public external storage.
     */
    public static Intent createIntent(TYPE type) {
        Intent i = null;
        switch (type) {
            case GALLERY:
                i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                break;
            case CAMERA:
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera/IMG_" + System.currentTimeMillis() / 1000 + ".jpg"))
                );
                break;
        }

        return i;
    }

    private static class LoadingRunnable implements Runnable {

        private final Runnable task;
        private final Dialog dialog;
        private final Handler handler;
        private final Activity activity;

        public LoadingRunnable(Activity activity, Runnable task,
                               Dialog dialog, Handler handler) {

            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // finally posts the dismissal even when the task throws; the exception still
                // propagates and ends the worker thread.
                handler.post(hideRunnable);
            }
        }

        /**
         * This field is initialized before the constructor body runs, but it reads dialog through
         * the enclosing instance only when run, so it sees the value the constructor set.
         */
        private final Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                // No dismiss is attempted once the dialog is no longer showing. A null window means
                // the dialog is not attached, and dismiss errors are ignored.
                if (!dialog.isShowing()) return;

                if (dialog.getWindow() != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

}
