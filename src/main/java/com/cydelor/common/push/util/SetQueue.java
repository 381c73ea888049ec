package com.cydelor.common.push.util;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe FIFO queue that holds each element once: offering one already queued does nothing.
 */
public class SetQueue<E> extends ConcurrentLinkedQueue<E> {

    @Override
    public synchronized boolean offer(E e) {
        return !contains(e) && super.offer(e);
    }
}
