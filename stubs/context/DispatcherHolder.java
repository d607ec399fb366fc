// Stand-in for kotlinx.coroutines' Dispatchers.IO (kotlinx.coroutines.Dispatchers), imported here as
// context.DispatcherHolder: a pool for blocking work.
package context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DispatcherHolder {
    public static final ExecutorService dispatcher = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "io-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private DispatcherHolder() {
    }
}
