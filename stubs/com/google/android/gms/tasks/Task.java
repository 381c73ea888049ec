/*
 * Stand-in for Google Play services' Task: a task that has finished successfully, so complete
 * listeners run at once and failure listeners never do.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    public boolean isComplete() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
