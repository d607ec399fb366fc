package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.NamedThreadFactory;

/**
 * The app's shared background executor. Its threads come from NamedThreadFactory variant 10
 * ("GG-NET-n"); threadCounter numbers them and is shared with variant 12, so the suffixes of the
 * two kinds of thread interleave.
 */
public final class ExecutorHolder {
    public static final AtomicInteger threadCounter = new AtomicInteger();

    /** Runs network and housekeeping work off the main thread; grows with demand. */
    public static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(10));

    /** The same executor, under the name some callers use. */
    public static final ExecutorService background = executor;

    private ExecutorHolder() {
    }
}
