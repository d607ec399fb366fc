// Stand-in for AndroidX concurrent's ResolvableFuture (androidx.concurrent.futures.ResolvableFuture),
// referenced here as p.l_2: i = setException. Same future as futures.ResultFuture.
package p;

public class l_2 extends futures.ResultFuture {
    public l_2() {
    }

    public boolean i(Throwable error) {
        return setException(error);
    }
}
