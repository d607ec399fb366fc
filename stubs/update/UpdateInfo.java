// Stand-in for Play Core's AppUpdateInfo (com.google.android.play.core.appupdate.AppUpdateInfo),
// imported here as update.UpdateInfo (app.ui.MainActivityCallbacks). availability 1 is "no update
// available", 2 "update available", 3 "update in progress"; updateType is the install status
// (11: downloaded).
package update;

import android.app.PendingIntent;

public final class UpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;

    public final int availability;
    public final int updateType;
    public final long availableVersionCode;
    public final PendingIntent pendingIntent;
    /** Set once the update flow for this info was started; an info starts it at most once. */
    public boolean flowStarted;

    public UpdateInfo(int availability, int updateType, long availableVersionCode, PendingIntent pendingIntent) {
        this.availability = availability;
        this.updateType = updateType;
        this.availableVersionCode = availableVersionCode;
        this.pendingIntent = pendingIntent;
    }
}
