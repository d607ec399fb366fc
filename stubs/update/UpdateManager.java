// Stand-in for Play Core's AppUpdateManager (com.google.android.play.core.appupdate.AppUpdateManager),
// imported here as update.UpdateManager, with its shrunk member names: c(listener) =
// registerListener, b() = getAppUpdateInfo. There is no Play Store here: every check reports no
// update available, and nothing is ever downloaded, so listeners are kept but never called.
package update;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class UpdateManager {
    private final List<Object> listeners = new ArrayList<Object>();

    public UpdateManager() {
    }

    /** registerListener for install-state updates. */
    public synchronized void c(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** getAppUpdateInfo: always "no update available". */
    public Task<UpdateInfo> b() {
        return Task.forResult(new UpdateInfo(UpdateInfo.UPDATE_NOT_AVAILABLE, 0, 0L, null));
    }

    /** completeUpdate: fails, as no update was downloaded. */
    public Task<Void> completeUpdate() {
        return Task.forException(new IllegalStateException("No downloaded update to install"));
    }
}
