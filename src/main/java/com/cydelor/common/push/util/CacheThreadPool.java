package com.cydelor.common.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the push module's background tasks on a shared cached thread pool.
 */
public class CacheThreadPool {
    private static final CacheThreadPool instance = new CacheThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static CacheThreadPool getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
