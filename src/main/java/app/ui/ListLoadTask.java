/*
 * Two-stage channel-list loader for MainActivity. Kind 0 registers a new LoadRequest, fetches raw
 * items from an "m3u" URL, an "xtream" source or the default source, builds channels, and posts a
 * kind 1 task through runOnUiThread. Kind 1 checks that the server and screen still match. It then
 * either only refreshes the list behind a ready player, shows a media browser, or shows live
 * channels with optional player restore and autoplay. Errors go to handleLoadError, and a
 * DispatchTask is posted only if it declines.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;
import app.player.Player;

public final class ListLoadTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String serverKey;
    public final String section;
    public final String tag;
    public final boolean restorePlayer;
    public final boolean autoPlay;
    public final Serializable payload;
    public final Object extra;

    /**
     * For kind 0, tag holds the source type, payload the title and extra the container passed to
     * handleLoadError.
     */
    public ListLoadTask(MainActivity activity, String serverKey, String section, String sourceType, boolean restorePlayer, boolean autoPlay, String title, LinearLayout container) {
        this.kind = 0;
        this.activity = activity;
        this.serverKey = serverKey;
        this.section = section;
        this.tag = sourceType;
        this.restorePlayer = restorePlayer;
        this.autoPlay = autoPlay;
        this.payload = title;
        this.extra = container;
    }

    /**
     * For kind 1 the fields shift: tag holds the title, payload the built channel list and extra
     * the LoadRequest of the load that produced it.
     */
    public ListLoadTask(MainActivity activity, String serverKey, String section, ArrayList items, LoadRequest request, boolean restorePlayer, boolean autoPlay, String title) {
        this.kind = 1;
        this.activity = activity;
        this.serverKey = serverKey;
        this.section = section;
        this.payload = items;
        this.extra = request;
        this.restorePlayer = restorePlayer;
        this.autoPlay = autoPlay;
        this.tag = title;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                String serverKey = this.serverKey;
                String section = this.section;
                String sourceType = this.tag;
                String title = (String) this.payload;
                // Each load takes a new id from the activity counter. The request is set for the
                // whole load and removed in finally if no newer load has replaced it.
                LoadRequest request = new LoadRequest(serverKey, section, activity.loadRequestIds.incrementAndGet());
                activity.loadRetryCount = 0;
                activity.currentLoadRequest.set(request);
                try {
                    try {
                        // Any source type other than "m3u" or "xtream" uses loadDefaultItems. The
                        // M3U URL is read from prefs with an empty default.
                        ArrayList items = sourceType.equals("m3u") ? activity.loadM3uItems(activity.prefs.getString("m3u_url", "")) : sourceType.equals("xtream") ? activity.loadXtreamItems() : activity.loadDefaultItems();
                        // Drop the result if the server changed meanwhile
                        if (!serverKey.equals(activity.currentServerKey())) {
                            return;
                        }
                        if (items.isEmpty()) {
                            // An empty list becomes an IOException, so it takes the same error
                            // path as a failed fetch.
                            throw new IOException("Server nije vratio početnu listu");
                        }
                        ArrayList channels = activity.buildChannels(serverKey, sourceType, items);
                        activity.runOnUiThread(new ListLoadTask(activity, serverKey, section, channels, request, this.restorePlayer, this.autoPlay, title));
                    } catch (Exception e) {
                        // handleLoadError is tried first. A DispatchTask with code 5 is posted
                        // only when it returns false.
                        if (!activity.handleLoadError(serverKey, section, title, (LinearLayout) this.extra, sourceType, e)) {
                            activity.runOnUiThread(new app.tasks.DispatchTask(activity, serverKey, e, sourceType, 5));
                        }
                    }
                } finally {
                    // compareAndSet clears the slot only if it still holds this request, so a
                    // newer load that already set its own request is left in place. The early
                    // return on a server change also passes through here.
                    activity.currentLoadRequest.compareAndSet(request, null);
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                String serverKey = this.serverKey;
                String section = this.section;
                ArrayList items = (ArrayList) this.payload;
                LoadRequest request = (LoadRequest) this.extra;
                boolean restorePlayer = this.restorePlayer;
                boolean autoPlay = this.autoPlay;
                String title = this.tag;
                // The server is checked again when the list arrives, since it may have changed
                // after the fetch.
                if (!serverKey.equals(activity.currentServerKey())) {
                    return;
                }
                // Only apply the list if the user is still on the matching screen
                if (!"live".equals(section) ? !("media_browser_".concat(section).equals(activity.currentScreen)) : !activity.currentScreen.startsWith("live_")) {
                    return;
                }
                ArrayList filtered = MainActivity.filterItems(section, items);
                // A finished live request with a current channel and a ready player only updates
                // the list, so the running playback and layout stay untouched.
                if (request.isFinished && "live".equals(section) && activity.currentChannel != null) {
                    Player player = activity.player;
                    if (player != null && player.isReady()) {
                        activity.updateChannelList(filtered);
                        return;
                    }
                }
                activity.contentLayout.removeAllViews();
                if (!"live".equals(section)) {
                    activity.showMediaBrowser(section, title, filtered);
                    return;
                }
                activity.showLiveChannels(filtered);
                FrameLayout playerFrame;
                if (restorePlayer && (playerFrame = activity.playerFrame) != null) {
                    activity.showPlayerFrame(playerFrame);
                }
                // Autoplay is skipped when restoring, so a restored player is not replaced by
                // another channel.
                if (autoPlay && !restorePlayer) {
                    Channel channel = activity.findAutoPlayChannel(filtered);
                    if (channel != null) {
                        activity.currentChannel = channel;
                        activity.pendingChannel = null;
                        // Bumping playbackGeneration before stopping makes tasks that compare
                        // against it, such as RetryLinkTask, ignore older work. The new value is
                        // passed to the ResultCallback.
                        activity.playbackGeneration++;
                        int generation = activity.playbackGeneration;
                        activity.stopPlayback();
                        activity.currentStream = null;
                        activity.currentStreamInfo = null;
                        activity.resetPlaybackState();
                        activity.openChannel(channel, new ResultCallback(activity, generation, channel, 1));
                    }
                }
                return;
            }
        }
    }
}
