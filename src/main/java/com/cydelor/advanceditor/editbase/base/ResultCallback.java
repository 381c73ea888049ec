package com.cydelor.advanceditor.editbase.base;

/**
 * Receives the result of work that ends later, such as a captured bitmap.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
