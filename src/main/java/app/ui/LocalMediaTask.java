package app.ui;

import android.view.View;

import pe.allerix.iptv.LocalMediaActivity;

/**
 * UI update for {@link LocalMediaActivity}: mode 0 shows the open error,
 * any other mode hides the info view.
 */
public final class LocalMediaTask implements Runnable {
    public final int mode;
    public final LocalMediaActivity activity;

    public LocalMediaTask(LocalMediaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 shows the error dialog; every other mode hides the info view.
        switch (mode) {
            case 0:
                activity.showOpenErrorDialog(
                        "Ure\u0111aj ne podr\u017eava ovu sliku ili fajl nije dostupan.");
                return;
            default:
                // A task that runs after the activity is destroyed leaves the view untouched.
                if (!activity.isDestroyed()) activity.infoView.setVisibility(View.GONE);
                return;
        }
    }
}
