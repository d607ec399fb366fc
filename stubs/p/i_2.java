// Stand-in for AndroidX concurrent's CallbackToFutureAdapter.Resolver
// (androidx.concurrent.futures.CallbackToFutureAdapter.Resolver), referenced here as p.i_2:
// i = attachCompleter, whose non-null result becomes the completer's tag.
package p;

public interface i_2 {
    Object i(h_2 completer) throws Exception;
}
