// Stand-in for an SDK callback interface implemented by app.ui.MediaSourceAdapter (origin unclear in the
// decompiled code), imported here as callbacks.ListenerCallback.
package callbacks;

public interface ListenerCallback {
    void lockAndNotify();
}
