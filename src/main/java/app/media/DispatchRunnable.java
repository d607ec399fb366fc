/*
 * Runs one deferred action, chosen by an integer mode, against a target whose type depends on that
 * mode, with a single int value. The modes redeliver an audio-focus change to a forwarder's
 * listener, send a playlist event, re-enable a track type on a local player, and show toasts only
 * when the posted value still matches the target's current generation or index. Others react to
 * player state changes in the main activity or update a progress dialog. Each mode needs the right
 * target type, since run casts without checking.
 */
package app.media;

import app.callbacks.Command;
import app.player.Player;
import app.player.Playlist;
import app.player.PlaylistItem;
import app.player.events.EventDispatcher;
import app.playerui.TranslateTask;
import app.tracks.TrackParameters;
import app.tracks.TrackParametersBuilder;
import app.ui.Channel;
import app.ui.MediaEntry;
import app.ui.PlayerListener;
import app.ui.ResultCallback;
import app.ui.SubtitleController;
import app.ui.UpdateChecker;

import android.app.ProgressDialog;

import com.inmobi.media.cp;
import com.inmobi.media.w6;

import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.MainActivity;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run and fixes which class target must be; any mode outside 0 to 7
     * falls through to the progress-dialog branch.
     */
    public final int mode;

    public final Object target;
    public final int value;

    public DispatchRunnable(int value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                ((FocusChangeForwarder) this.target).listener.onAudioFocusChange(this.value);
                return;
            case 1:
                Playlist playlist = (Playlist) this.target;
                // value must be a valid index into playlist.items whose entry's info is a
                // PlaylistItem, or this throws before the event is sent.
                int itemIndex = ((PlaylistItem) playlist.items[this.value].info).index;
                EventDispatcher eventDispatcher = playlist.eventDispatcher;
                eventDispatcher.sendEvent(eventDispatcher.currentEventTime(), 1033, new Command(26));
                return;
            case 2:
                cp.a((cp) this.target, this.value);
                return;
            case 3:
                w6.a((w6) this.target, this.value);
                return;
            case 4:
                Player player = ((LocalMediaActivity) this.target).player;
                TrackParameters parameters = player.getTrackParameters();
                TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                int trackType = this.value;
                // Both changes go through a builder copied from the current parameters, and the
                // rebuilt set replaces the player's whole set, so other track settings carry over.
                builder.clearOverrides(trackType);
                builder.setTypeDisabled(trackType, false);
                player.setTrackParameters(new TrackParameters(builder));
                return;
            case 5:
                SubtitleController subtitleController = (SubtitleController) this.target;
                int index = this.value;
                // Drops stale posts: with generation 3, a runnable posted with 2 shows nothing,
                // and neither does any post after the controller stopped.
                if (!subtitleController.stopped && index == subtitleController.generation) {
                    subtitleController.showToast("Odgovarajući titl nije dostupan • možete otvoriti lokalni SRT / VTT");
                    return;
                }
                return;
            case 6:
                ResultCallback resultCallback = (ResultCallback) this.target;
                // The toast appears only if value still equals the last live index and the
                // activity is neither finishing nor destroyed, so late posts stay silent.
                if (this.value == resultCallback.activity.lastLiveIndex && !resultCallback.activity.isFinishing() && !resultCallback.activity.isDestroyed()) {
                    resultCallback.activity.showToast("Zadnji Live kanal trenutno nije dostupan");
                    return;
                }
                return;
            case 7:
                PlayerListener playerListener = (PlayerListener) this.target;
                int state = this.value;
                // value is the player's new state; the state is refreshed on every call, and state
                // 3 on non-live playback with a channel triggers a reconnect.
                playerListener.activity.refreshState();
                if (state == 3 && !playerListener.activity.isLiveMode() && playerListener.activity.currentChannel != null) {
                    playerListener.activity.reconnect();
                }
                if (state != 4 || !playerListener.activity.isLiveMode()) {
                    if (state == 4 && !playerListener.activity.isLiveMode() && playerListener.activity.currentChannel != null) {
                        // -1 marks stats that could not be read; it fails the buffered > 0 test
                        // below, so no reconnect is tried then.
                        long bufferedMs = -1;
                        long positionMs = -1;
                        try {
                            bufferedMs = playerListener.activity.playbackStats.getBufferedMs();
                            positionMs = playerListener.activity.playbackStats.getPositionMs();
                        } catch (Throwable ignored) {
                        }
                        // Short-circuiting means reconnect runs only when 0 < buffered ≤ 60000 and
                        // position ≤ 65000: buffered 5000 at position 30000 tries it, and a true
                        // result ends here, while anything else moves on to the next-episode path.
                        if (bufferedMs <= 0 || bufferedMs > 60000 || positionMs > 65000 || !playerListener.activity.reconnect()) {
                            // An episode that ended offers the next one of its season.
                            if (playerListener.activity.offerNextEpisode()) {
                                return;
                            }
                            int savedIndex = playerListener.activity.savedIndex;
                            playerListener.activity.setLoading(true);
                            MainActivity mainActivity = playerListener.activity;
                            if (!mainActivity.isSwitchingChannel() && !mainActivity.switching) {
                                boolean isPlaying = mainActivity.isPlaying();
                                MediaEntry mediaItem = mainActivity.mediaEntry;
                                if (!mediaItem.enabled) {
                                    int type = mediaItem.type;
                                    // Types 1 and 4 are never enabled here; type 3 is also locked
                                    // and takes its url as image.
                                    if (!(type == 1 || type == 4)) {
                                        mediaItem.enabled = true;
                                        if (type == 3) {
                                            mediaItem.locked = true;
                                            mediaItem.image = mediaItem.url;
                                        }
                                        // The TranslateTask is queued only when playback is not
                                        // running.
                                        if (!isPlaying) {
                                            mainActivity.postTask(new TranslateTask(13));
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if (playerListener.activity.pendingUrl != null && !playerListener.activity.pendingUrl.trim().isEmpty() && playerListener.activity.currentChannel != null) {
                    MainActivity mainActivity2 = playerListener.activity;
                    String url = mainActivity2.pendingUrl;
                    Channel channel = mainActivity2.currentChannel;
                    mainActivity2.pendingUrl = null;
                    MainActivity mainActivity3 = playerListener.activity;
                    mainActivity3.pendingAutoPlay = true;
                    mainActivity3.startPlayback(url, channel, mainActivity3.lastLiveIndex);
                    return;
                } else if (!playerListener.activity.isFallbackActive()) {
                    playerListener.activity.fallbackRequested = true;
                    try {
                        String channelId = playerListener.activity.currentChannel.id;
                        if (channelId != null) {
                            playerListener.activity.linkCache.invalidate(channelId);
                        }
                    } catch (Throwable ignored) {
                    }
                    if (playerListener.activity.getPlaybackStream() != null) {
                        playerListener.activity.freshLinkRequested = true;
                    }
                    playerListener.activity.logEvent("V4181 END fallback • fresh create_link");
                    return;
                } else {
                    return;
                }
            default:
                UpdateChecker updateChecker = (UpdateChecker) this.target;
                ProgressDialog progressDialog = updateChecker.progressDialog;
                if (progressDialog != null) {
                    progressDialog.setProgress(this.value);
                    return;
                }
                return;
        }
    }

    public DispatchRunnable(Playlist playlist, int value, boolean z) {
        this.mode = 1;
        this.target = playlist;
        this.value = value;
    }
}
