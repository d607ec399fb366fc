// Stand-in for the Runnable Media3's PlayerView passes to SurfaceSyncGroup.add when it syncs the
// surface view (androidx.media3.ui.PlayerView.SurfaceSyncGroupCompatV34), imported here as
// playerui.SyncCallback. Kind 0 is that callback, which has nothing to do once the frame is
// synced.
package playerui;

public final class SyncCallback implements Runnable {
    public final int kind;

    public SyncCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
