/*
 * Forwards player callbacks to the radio activity: a change in playback updates the playing flag,
 * the skin's playing state, the status text and the controls. An error marks the link dead, clears
 * playing, and posts further handling to the UI thread as a UiRunnable with code 12.
 */
package app.ui;

import app.dispatch2.UiRunnable;
import pe.allerix.iptv.RadioPlayerActivity;

public final class RadioPlayerListener implements L.P_2 {
    public final RadioPlayerActivity activity;

    public RadioPlayerListener(RadioPlayerActivity radioPlayerActivity) {
        this.activity = radioPlayerActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean z) {
        final RadioPlayerActivity activity = this.activity;
        activity.playing = z;
        // The skin view may not exist yet when playback changes.
        if (activity.skinView != null) {
            activity.skinView.setPlaying(z);
        }
        activity.updateStatusText();
        activity.updateControls();
    }

    @Override
    public final void onPlayerError(L.L_2 error) {
        this.activity.linkDead = true;
        this.activity.playing = false;
        // Both flags are set on the calling thread before the UI work is posted.
        this.activity.runOnUiThread(new UiRunnable(this, 12));
    }
}
