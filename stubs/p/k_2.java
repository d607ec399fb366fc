// Stand-in for AndroidX concurrent's CallbackToFutureAdapter.SafeFuture
// (androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture), referenced here as p.k_2:
// a = the completer, b = the delegate future it reads from.
package p;

import java.lang.ref.WeakReference;

public final class k_2 {
    public final WeakReference<h_2> a;
    public final l_2 b = new l_2();

    public k_2(h_2 completer) {
        this.a = new WeakReference<>(completer);
    }
}
