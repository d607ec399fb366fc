// Stand-in for LiveData's pending post-value runnable (androidx.lifecycle.LiveData.mPostValueRunnable),
// imported here as apptext.PendingRunnable.
package apptext;

public interface PendingRunnable extends Runnable {
}
