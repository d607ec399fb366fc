// Stand-in for Okio's AsyncTimeout (okio.AsyncTimeout), imported here as app.tasks.PendingTask: a
// timeout waiting in a deadline-ordered list behind the sentinel head, guarded by lock; the watchdog
// thread (app.compat.TaskRunnerThread) takes expired ones off the list and calls fire().
package app.tasks;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PendingTask {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /** Sentinel before the first pending timeout; null while no watchdog runs. */
    public static PendingTask head;

    public PendingTask next;
    public long deadlineNanos;
    private final Runnable onTimeout;

    public PendingTask(Runnable onTimeout) {
        this.onTimeout = onTimeout;
    }

    /** Queues this timeout to fire after timeoutNanos, starting the watchdog thread if none runs. */
    public final void schedule(long timeoutNanos) {
        lock.lock();
        try {
            if (head == null) {
                head = new PendingTask(null);
                new app.compat.TaskRunnerThread("Okio Watchdog").start();
            }
            deadlineNanos = System.nanoTime() + timeoutNanos;
            PendingTask prev = head;
            while (prev.next != null && prev.next.deadlineNanos - deadlineNanos <= 0) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            if (prev == head) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Takes this timeout off the list; true if it was still waiting (it has not fired). */
    public final boolean cancel() {
        lock.lock();
        try {
            for (PendingTask prev = head; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** The timeout expired. */
    public void fire() {
        if (onTimeout != null) {
            onTimeout.run();
        }
    }
}
