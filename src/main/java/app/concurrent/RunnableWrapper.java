/*
 * Wraps a Runnable and runs it in one of four ways picked by an integer mode: reset the thread
 * priority first, log and swallow exceptions, silently drop runtime exceptions, or run it plainly.
 * Mode 3 is set only by the second constructor; it runs the task plainly but reports the task's
 * own toString.
 */
package app.concurrent;

import android.os.Process;
import android.util.Log;

import com.google.android.gms.internal.ads.se;

import app.ui.Preconditions;

public final class RunnableWrapper implements Runnable {
    public final Runnable task;
    public final int mode;

    public RunnableWrapper(int mode, Runnable task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Priority 0 is the platform's default thread priority, so the thread is put back
                // to default before each task of this mode.
                Process.setThreadPriority(0);
                task.run();
                return;
            case 1:
                // Failures are swallowed and logged when the tag allows error logging.
                try {
                    task.run();
                } catch (Exception e2) {
                    String tag = Preconditions.logTag("Executor");
                    if (Log.isLoggable(tag, Log.ERROR)) {
                        Log.e(tag, "Exception while running task", e2);
                    }
                }
                return;
            case 2:
                // Only RuntimeException is caught here; Errors still propagate to the caller.
                try {
                    task.run();
                } catch (RuntimeException ignored) {
                }
                return;
            default:
                task.run();
                return;
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 3:
                return task.toString();
            default:
                return super.toString();
        }
    }

    // Mode 3: runs the task as is and reports the task's own description.
    public RunnableWrapper(se source, Runnable task) {
        this.mode = 3;
        this.task = task;
    }
}
