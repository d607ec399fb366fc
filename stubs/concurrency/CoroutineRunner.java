// Stand-in for kotlinx.coroutines' runBlocking(context, block) (kotlinx.coroutines.BuildersKt), imported
// here as concurrency.CoroutineRunner: runs block on the dispatcher and blocks the caller until it
// finishes, returning its result or rethrowing its failure.
package concurrency;

import kotlin.jvm.functions.Function2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class CoroutineRunner {
    private CoroutineRunner() {
    }

    public static Object runSuspend(ExecutorService dispatcher, Function2 block) throws InterruptedException {
        Future<Object> result = dispatcher.submit(() -> block.invoke(null, null));
        try {
            return result.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
