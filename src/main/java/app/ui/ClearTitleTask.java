package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Clears the title overlay and may start autoplay, but only if no newer title token was issued.
 */
public final class ClearTitleTask implements Runnable {
    public final MainActivity activity;
    public final int token;
    public final boolean autoStart;

    public ClearTitleTask(int token, MainActivity activity, boolean autoStart) {
        this.activity = activity;
        this.token = token;
        this.autoStart = autoStart;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int token = this.token;

        boolean autoStart = this.autoStart;
        if (token != activity.titleToken) {
            // Title token changed before the clear fired; leave the overlay alone.
            return;
        }
        // Errors are swallowed so a view torn down before this runs can't crash the callback.
        try {
            if (activity.titleView != null) {
                activity.titleView.setText("");
                activity.titleView.setVisibility(View.GONE);
            }
            if (autoStart && activity.autoStartEnabled) {
                activity.startAutoPlay(true);
            }
        } catch (Throwable ignored) {
        }
    }
}
