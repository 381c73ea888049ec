/*
 * Runs doInBackground once on the given executor, then posts the outcome to the main looper.
 * There, finished is set and either onCancelled or onPostExecute runs. Cancelling only sets a
 * flag: the background work goes on unless it polls isCancelled, and the main thread reads the
 * flag to pick the callback.
 */
package com.cydelor.advanceditor.shop.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shop's background task: doInBackground runs on an executor; progress, the result and a
 * cancel are handed to the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * A cached pool starts a new thread when none is idle, so tasks do not queue behind one
     * another.
     */
    public static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private volatile boolean started = false;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // A task object runs only once; a second execute throws even after the first run has
        // finished.
        if (started) {
            throw new IllegalStateException("The task has already run");
        }
        started = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // finished is set before the callback runs, so a cancel made from inside
                        // the callback returns false.
                        finished = true;
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress posted before a cancel still reaches onProgressUpdate; only later calls are
        // dropped.
        if (!cancelled) {
            post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    /** False when the task has already finished or was cancelled before. */
    public final boolean cancel() {
        if (finished || cancelled) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
