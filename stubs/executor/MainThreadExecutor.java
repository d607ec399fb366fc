// Stand-in for AndroidX Arch's DefaultTaskExecutor (androidx.arch.core.executor.DefaultTaskExecutor),
// imported here as executor.MainThreadExecutor: holds the main-thread handler, which callers create
// lazily under lock.
package executor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    public final Object lock = new Object();
    public volatile Handler mainHandler;

    public MainThreadExecutor() {
    }

    /** A handler on looper whose messages are not held back by sync barriers. */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }
}
