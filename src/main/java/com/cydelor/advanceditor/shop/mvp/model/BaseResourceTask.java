/*
 * Adapts AsyncTask to a DownloadCallback. The first execute argument goes to the subclass's
 * doDownload, and published percentages are stored and forwarded. The Boolean outcome becomes
 * onSuccess or onFailed. When the callback is a ResourceDownloadTask, the constructor attaches
 * this worker to it, so that object reads progress and cancels through this task.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.shop.async.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one shop package in the background; each category's task says how in doDownload. The
 * callback gets the progress, then success or failure (a cancel is a failure).
 */
public abstract class BaseResourceTask extends AsyncTask<Object, Integer, Boolean> {

    protected Context context;
    private final DownloadCallback callback;
    /**
     * Written on the main thread in onProgressUpdate and read through getProgress; volatile so
     * readers on other threads see the latest value.
     */
    private volatile int progress = 0;

    public BaseResourceTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        if (callback instanceof ResourceDownloadTask) {
            ((ResourceDownloadTask) callback).attach(this);
        }
    }

    protected abstract boolean doDownload(Object arg);

    @Override
    protected Boolean doInBackground(Object... params) {
        // Only params[0] is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        return doDownload(params[0]);
    }

    int getProgress() {
        return progress;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        callback.onProgress(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailed("download failed");
        }
    }

    @Override
    protected void onCancelled() {
        callback.onFailed("cancelled");
    }

    protected boolean downloadFile(String url, String path) {
        return downloadFile(url, path, false);
    }

    /**
     * Saves the address's content at path; with showProgress its percentage is published. A
     * failed or cancelled download leaves no file.
     */
    protected boolean downloadFile(String url, String path, boolean showProgress) {
        File file = new File(path);
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            // The length is -1 when the server sends none, and progress is then never published.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checking before each chunk lets a cancel stop the transfer; the thrown
                    // IOException leads to the delete below.
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (showProgress && length > 0) {
                        // Percent of bytes so far: 4096 of 16384 gives 25. done is a long, so done
                        // * 100 is computed in long arithmetic.
                        publishProgress((int) (done * 100 / length));
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            // This also runs when the URL is malformed, before any file exists; delete then just
            // returns false.
            file.delete();
            return false;
        } finally {
            // Only HTTP connections have disconnect; connections of other schemes end with their
            // closed streams.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
