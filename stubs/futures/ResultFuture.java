// Stand-in for Guava/AndroidX's SettableFuture (com.google.common.util.concurrent.SettableFuture,
// androidx.work.impl.utils.futures.SettableFuture), imported here as futures.ResultFuture: a future
// completed once from outside with set or setException.
package futures;

import java.util.concurrent.CompletableFuture;

public class ResultFuture extends CompletableFuture<Object> implements FutureResult {
    public ResultFuture() {
    }

    /** Completes with value; false when already complete. */
    public boolean set(Object value) {
        return complete(value);
    }

    /** Completes with error; false when already complete. */
    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }
}
