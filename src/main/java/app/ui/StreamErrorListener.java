/*
 * Reacts to load errors from one player by scheduling recovery work. Errors are ignored unless
 * that player is still the activity's current player with an active stream. Recovery needs a load
 * with dataType 1, recovery enabled, a player state other than 1, a position of at least 10000,
 * and matching active and current indexes. It then finds the GatedMediaSource for the current load
 * key and posts a TimerStartTask onto the player's looper.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

import errors.PlayerHttpException;
import app.player.events.PlayerEventListener;
import loading.RequestSpec;
import media.LoadResponse;
import pe.allerix.iptv.MainActivity;
import media.LoadResult;
import app.player.Player;
import app.audio.mpeg.GatedMediaSource;

public final class StreamErrorListener implements PlayerEventListener {
    public final MainActivity activity;
    public final Player player;
    /**
     * Maps LoadResult keys to their GatedMediaSource and is looked up with the player's current
     * load key.
     */
    public final Map entriesByKey;

    public StreamErrorListener(MainActivity mainActivity, Player player, Map map) {
        this.activity = mainActivity;
        this.player = player;
        this.entriesByKey = map;
    }

    @Override
    public final void onLoadError(RequestSpec requestSpec, LoadResponse loadResponse, IOException iOException) {
        Player player = this.player;
        MainActivity mainActivity = this.activity;
        if (player != mainActivity.player || mainActivity.activeStream == null) {
            return;
        }
        PlayerHttpException playerHttpException = null;
        // Walks the cause chain; a later match overwrites an earlier one, so the deepest
        // PlayerHttpException is kept.
        for (Throwable th = iOException; th != null; th = th.getCause()) {
            if (th instanceof PlayerHttpException) {
                playerHttpException = (PlayerHttpException) th;
            }
        }
        MainActivity mainActivity2 = this.activity;
        iOException.getClass();
        if (iOException.getCause() != null) {
            iOException.getCause().getClass();
        }
        this.player.getPosition();
        String string = requestSpec.dataSpec.uri.toString();
        string.equals(this.activity.currentUrl);
        MainActivity mainActivity3 = this.activity;
        Uri uri = requestSpec.dataSpec.uri;
        mainActivity3.getClass();
        String path = uri.getPath();
        if (path != null) {
            int iLastIndexOf = path.lastIndexOf(46);
            (iLastIndexOf < 0 ? "none" : path.substring(iLastIndexOf + 1)).matches("[a-zA-Z0-9]{1,8}");
        }
        long j = requestSpec.dataSpec.position;
        if (mainActivity2 == null) {
            throw null;
        }
        if (loadResponse.dataType == 1) {
            MainActivity mainActivity5 = this.activity;
            if (mainActivity5.isRecoveryEnabled() && this.player.getState() != 1 && this.player.getPosition() >= 10000) {
                MainActivity mainActivity6 = this.activity;
                if (mainActivity6.activeIndex != mainActivity6.currentIndex) {
                    return;
                }
                LoadResult loadResult = player.getLoadResult();
                GatedMediaSource mediaSource = loadResult == null ? null : (GatedMediaSource) this.entriesByKey.get(loadResult.key);
                // No recovery is scheduled for a key with no source or with a source already
                // released.
                if (mediaSource == null || mediaSource.released) {
                    return;
                }
                // Index, item index, start position and URL are captured now, so the task works
                // with the state at the time of the error.
                int index = this.activity.currentIndex;
                int itemIndex = this.player.getItemIndex();
                long startPosition = this.player.getStartPosition();
                String url = this.activity.currentUrl;
                // Posting through the player's core looper runs the task on that looper's thread
                // rather than on the caller's.
                Handler handler = new Handler(this.player.core.looper);
                handler.post(new TimerStartTask(this, mediaSource, startPosition, this.player, index, url, itemIndex));
            }
        }
    }
}
