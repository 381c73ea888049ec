/*
 * Streams a URL into a file on TaskExecutor's pool. Each chunk's progress, and then success or
 * failure, is posted to the main thread through a Handler. The file is opened only after a 200
 * answer, and its parent folders are made first.
 */
package com.cydelor.common.network.download;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.appprefs.IoUtils;
import com.cydelor.appprefs.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on a worker thread. Progress and the result arrive on the main thread;
 * a failure gives the HTTP code, or -1 when no answer came.
 */
public class Downloader {
    public static void download(final String url, final String path, final DownloadCallback callback,
                                final ProgressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 until a response arrives, so a connection failure reports -1 while a
                // non-200 answer reports its own status.
                int code = -1;
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    // Any status but 200, even another 2xx, is reported as a failure carrying that
                    // status.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code);
                    }
                    // getContentLength gives -1 when the length is unknown or larger than
                    // Integer.MAX_VALUE, and that -1 is passed on as sum.
                    final long sum = connection.getContentLength();
                    new File(path).getParentFile().mkdirs();
                    in = connection.getInputStream();
                    out = new FileOutputStream(path);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Copied into a final local so each posted runnable reports the count at
                        // its own chunk; for example, reads of 8192 and 4000 bytes post 8192, then
                        // 12192.
                        final long progress = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(url, progress, sum);
                            }
                        });
                    }
                    // Closed before success is posted, so the file is complete when the callback
                    // runs; closing it again in finally has no further effect.
                    out.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url);
                        }
                    });
                } catch (final IOException e) {
                    // Copied because code is reassigned inside the try and so can't be captured by
                    // the runnable.
                    final int errorCode = code;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(url, errorCode, e.getMessage());
                        }
                    });
                } finally {
                    // Runs on every path, so a failed read or write still releases the stream, the
                    // file and the connection.
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
