package com.cydelor.advanceditor.photoedit.particle;

/**
 * Callback that receives a result
 * @param <T> Object template
 */
public interface Callback2<T> {
    /**
     * What info holds, and whether it can be null, is left to the caller.
     */
    void onResult(T info);
}
