// Stand-in for Guava's ListenableFuture (com.google.common.util.concurrent.ListenableFuture), imported here
// as futures.FutureResult.
package futures;

import java.util.concurrent.Future;

public interface FutureResult extends Future<Object> {
}
