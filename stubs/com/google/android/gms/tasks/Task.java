// Stand-in for Google's Task (com.google.android.gms.tasks.Task) as the in-app update code calls
// it under its shrunk member names: j() = isSuccessful, g() = getResult, k(listener) =
// addOnCompleteListener. A Task here is created already complete, with a result or a failure;
// listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    protected Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        return new Task<T>(null, exception);
    }

    /** isSuccessful: true unless the task failed. */
    public boolean j() {
        return exception == null;
    }

    /** getResult: the result; a failed task throws its failure. */
    public TResult g() {
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** getException: the failure, or null. */
    public Exception getException() {
        return exception;
    }

    /** addOnCompleteListener: the listener runs on the main thread. */
    public Task<TResult> k(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
