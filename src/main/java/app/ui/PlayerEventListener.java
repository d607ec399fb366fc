/*
 * Ties local playback events to LocalMediaActivity. Starting to play clears the progressCleared
 * flag. Reaching the end deletes the saved position from the local_progress_v145 preferences. Any
 * player error opens the activity's error dialog with a fixed message.
 */
package app.ui;

import app.media.MediaError;
import app.media.PlayerListener;
import pe.allerix.iptv.LocalMediaActivity;

public final class PlayerEventListener implements PlayerListener {

    public final LocalMediaActivity activity;

    public PlayerEventListener(LocalMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (playWhenReady) {
            activity.progressCleared = false;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // State 4: playback reached the end, so the saved position is dropped.
        if (state == 4) {
            LocalMediaActivity act = activity;
            // Mode 0 is MODE_PRIVATE; only the entry under the activity's progressKey is removed.
            act.getSharedPreferences("local_progress_v145", 0).edit().remove(act.progressKey).apply();
        }
    }

    @Override
    public void onPlayerError(MediaError error) {
        int i = LocalMediaActivity.INITIAL_INDEX;
        activity.showOpenErrorDialog("Fajl nije dostupan ili ovaj uređaj nema potreban dekoder. Možete odabrati drugi player.");
    }
}
