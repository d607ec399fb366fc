// Stand-in for Google's Tasks.await (com.google.android.gms.tasks.Tasks). The Task stand-in is
// complete when it is made, so await returns its result or throws its failure at once.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class Tasks {
    private Tasks() {
    }

    public static <T> T await(Task<T> task, long timeout, TimeUnit unit) throws ExecutionException {
        if (!task.j()) {
            throw new ExecutionException(task.getException());
        }
        return task.g();
    }
}
