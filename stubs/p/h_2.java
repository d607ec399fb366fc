// Stand-in for AndroidX concurrent's CallbackToFutureAdapter.Completer
// (androidx.concurrent.futures.CallbackToFutureAdapter.Completer), referenced here as p.h_2:
// a = tag, b = the future it completes (p.k_2), c = the cancellation future (p.l_2).
package p;

public final class h_2 {
    public Object a;
    public k_2 b;
    public l_2 c;

    public h_2() {
    }
}
