// Stand-in for Media3's API 34 helper that makes a surface sync group (new android.window.SurfaceSyncGroup),
// imported here as sync.SyncGroups.
package sync;

import android.window.SurfaceSyncGroup;

public final class SyncGroups {
    private SyncGroups() {
    }

    public static SurfaceSyncGroup create() {
        return new SurfaceSyncGroup("player-surface-sync");
    }
}
