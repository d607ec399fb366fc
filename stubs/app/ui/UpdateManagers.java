// Stand-in for Play Core's AppUpdateManagerFactory
// (com.google.android.play.core.appupdate.AppUpdateManagerFactory), referred to here as
// app.ui.UpdateManagers (UpdateChecker) and app.ui.f (ActionClickListener, pointed here).
package app.ui;

import android.content.Context;

import update.UpdateManager;

public final class UpdateManagers {
    private UpdateManagers() {
    }

    public static UpdateManager create(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return new UpdateManager();
    }
}
