/*
 * The constructor that builds the thread fixes its behaviour. The ThreadGroup constructor sets
 * mode 0, an idle thread that lowers its own priority and blocks until interrupted. The name-only
 * constructor sets mode 1, a worker that takes tasks from TaskQueue.awaitNext and fires them. The
 * worker shares PendingTask.lock and PendingTask.head with the queue code, and receiving head
 * tells it to clear head and exit.
 */
package app.compat;

import java.util.concurrent.locks.ReentrantLock;

import app.queue.TaskQueue;
import app.tasks.PendingTask;

public final class TaskRunnerThread extends Thread {
    public final int mode;

    public TaskRunnerThread(ThreadGroup group, String name) {
        super(group, name);
        this.mode = 0;
    }

    public TaskRunnerThread(String name) {
        super(name);
        this.mode = 1;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // 19 is the lowest Android thread priority, so this idle thread yields to other
                // work.
                android.os.Process.setThreadPriority(19);
                synchronized (this) {
                    try {
                        while (true) {
                            wait();
                        }
                    } catch (InterruptedException unused) {
                        // Interruption is the only exit from this wait loop; any other wakeup just
                        // waits again.
                        return;
                    }
                }
            }
            default:
                // An interrupt only restarts the inner loop; the head sentinel is the worker's
                // only way to stop.
                while (true) {
                    try {
                        while (true) {
                            ReentrantLock lock = PendingTask.lock;
                            lock.lock();
                            PendingTask pendingTask;
                            try {
                                pendingTask = TaskQueue.awaitNext();
                                // Getting the head back ends this thread.
                                if (pendingTask == PendingTask.head) {
                                    PendingTask.head = null;
                                    return;
                                }
                            } finally {
                                lock.unlock();
                            }
                            // A null result is skipped, and the task runs only after
                            // PendingTask.lock is released.
                            if (pendingTask != null) {
                                pendingTask.fire();
                            }
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
        }
    }
}
