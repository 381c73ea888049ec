package com.cydelor.mediabridgelib.util;

public class ThreadUtil {

    /**
     * Waits for the thread to end. An interrupt does not stop the wait; it is restored afterwards.
     */
    public static void joinThreadSilently(Thread thread) {
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
