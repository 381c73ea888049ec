/*
 * Shares one process-wide cached thread pool: execute hands a task to an idle thread or starts a
 * new one, with no limit on the number of threads.
 */
package com.cydelor.appprefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads for file and network work.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
