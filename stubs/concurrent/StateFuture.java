// Stand-in for WorkManager's SettableFuture (androidx.work.impl.utils.futures.SettableFuture), imported
// here as concurrent.StateFuture; same future as futures.ResultFuture.
package concurrent;

public class StateFuture extends futures.ResultFuture {
    public StateFuture() {
    }
}
