/*
 * Starts the media player once it is prepared, after cancelling the activity's pending timeout and
 * hiding its hidden view.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import pe.allerix.iptv.LightweightCompatActivity;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final LightweightCompatActivity activity;

    public PreparedListener(LightweightCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        LightweightCompatActivity activity = this.activity;
        // The timeout is cancelled first so it cannot fire once prepared.
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        activity.hiddenView.setVisibility(View.GONE);
        mp.start();
    }
}
