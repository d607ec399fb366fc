// Stand-in for Okio's AsyncTimeout.Companion.awaitTimeout, imported here as app.queue.TaskQueue. Called
// with PendingTask.lock held: returns the first expired timeout (taken off the list), null after waiting
// for the next deadline or a change, or PendingTask.head when the list stayed empty for the idle time.
package app.queue;

import app.tasks.PendingTask;

import java.util.concurrent.TimeUnit;

public final class TaskQueue {
    private static final long IDLE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(60);

    private TaskQueue() {
    }

    public static PendingTask awaitNext() throws InterruptedException {
        PendingTask head = PendingTask.head;
        if (head == null) {
            return null;
        }
        PendingTask node = head.next;
        if (node == null) {
            long start = System.nanoTime();
            PendingTask.condition.await(IDLE_TIMEOUT_NANOS, TimeUnit.NANOSECONDS);
            return head.next == null && System.nanoTime() - start >= IDLE_TIMEOUT_NANOS ? head : null;
        }
        long waitNanos = node.deadlineNanos - System.nanoTime();
        if (waitNanos > 0) {
            PendingTask.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        head.next = node.next;
        node.next = null;
        return node;
    }
}
