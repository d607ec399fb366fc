/*
 * Turns player events into state changes on MainActivity. It resets per-item and subtitle state,
 * and it joins cue text for on-screen display or for live translation. It also tightens the buffer
 * policy when a live stream stalls, marks streams that failed for HTTP or format causes, and on
 * the first frame stores which variant, playback mode and device worked. Most handlers first
 * compare their own player with activity.player, so events from a player that has been replaced
 * are dropped. The playerReady flag is set on READY and cleared on item transition, and it
 * connects the state-change handler to those two events. Most UI work is posted through
 * runOnUiThread tasks, each given a numeric selector.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.wf;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import collect.ImmutableList;
import collect.ObjectListIterator;
import datasource.PlayerHttpException;
import app.media.DispatchRunnable;
import media.EventListener;
import media.LoadResult;
import media.MediaError;
import media.PositionInfo;
import app.format.TrackFormat;
import media.TrackGroup2;
import media.TrackInfo;
import app.player.Player;
import app.player.TaggedRunnable;
import profile.cache.ProfileLease;
import app.audio.mpeg.IndexState;
import app.tasks.PurchaseCheckTask;
import text.Cue;
import text.CueGroup;
import app.util.CommonUtils;
import pe.allerix.iptv.MainActivity;

public final class PlayerListener implements EventListener {

    public final MainActivity activity;
    /**
     * The player this listener was attached to, which is compared with activity.player to tell
     * current events from stale ones.
     */
    public final Player player;
    /**
     * Becomes true when this player reports state 3 (READY) and false on every media item
     * transition, so buffering before the first READY is not treated as a stall.
     */
    public boolean playerReady;

    public PlayerListener(MainActivity activity, Player player) {
        this.activity = activity;
        this.player = player;
        this.playerReady = false;
    }

    @Override
    public void onIsPlayingChanged(boolean arg0) {
        // Only forwards the flag to the UI thread, with task selector 2.
        activity.runOnUiThread(new PurchaseCheckTask(this, arg0, 2));
    }

    @Override
    public void onCues(CueGroup arg0) {

        MainActivity a = activity;
        final Player pl = a.player;
        // Suppression applies only to non-live content; live cues are handled even when
        // suppressed.
        if (a.cuesSuppressed && !a.isLive()) {
            return;
        }

        // Joins the trimmed text of each non-null, non-blank cue with newlines, skipping null
        // cues, null text and whitespace-only text.
        StringBuilder combined = new StringBuilder(160);
        if (arg0 != null) {
            ImmutableList cues = arg0.cues;

            if (cues != null) {
                for (ObjectListIterator it = cues.listIterator(0); it.hasNext(); ) {
                    Cue cueCue = (Cue) it.next();
                    if (cueCue == null) {
                        continue;
                    }
                    CharSequence text = cueCue.text;
                    if (text == null) {
                        continue;
                    }
                    String value = text.toString().trim();
                    if (value.isEmpty()) {
                        continue;
                    }
                    if (combined.length() > 0) {
                        combined.append("\n");
                    }
                    combined.append(value);
                    // The length is checked after appending, so the result can pass 900. For
                    // example, 850 chars plus a newline plus a 100-char cue gives 951, and then
                    // the loop stops.
                    if (combined.length() > 900) {
                        break;
                    }
                }
            }
        }

        // Non-live content without custom subtitles passes the raw cue group to the player's own
        // rendering. Execution then continues to the generation bump further down.
        if (!a.isLive() && !a.customSubtitles) {
            a.renderCues(arg0, player);
        }

        // The custom subtitle view always receives the joined text, even when it is empty.
        // subtitleCleared is reset only when there is visible text.
        if (!a.isLive() && a.customSubtitles) {
            String cc = combined.toString();
            if (cc != null && !cc.trim().isEmpty()) {
                a.subtitleCleared = false;
                a.getClass();
            }
            a.showSubtitleText(cc);
            return;
        }

        if (a.isLive() && a.prefs.prefs.getBoolean("live_translate", false)) {
            final String live = combined.toString();
            // Collapses each run of whitespace, including the newlines added above, into one
            // space. The cleaned text then serves as both the cache lookup text and the text to
            // translate.
            String cleaned = live == null ? "" : live.replaceAll("\\s+", " ").trim();
            if (cleaned.isEmpty()) {
                // With nothing to translate, an empty text is posted to the UI.
                a.runOnUiThread(new DelayedReloadTask(a, "", 10));
                return;
            }

            if (a.isLive() && a.prefs.prefs.getBoolean("live_translate", false)) {
                // The cache key is built from the target language, a "|" separator and the cleaned
                // text, so a language switch never hits an entry cached for another language.
                final String key = com.google.ads.interactivemedia.v3.impl.data.a_2.k(a.targetLanguage(), "|", cleaned);
                String cached;
                // The cache is read under its own monitor, and the lookup result is used after the
                // lock is released.
                synchronized (a.translationCache) {
                    cached = a.translationCache.get(key);
                }
                if (cached != null) {
                    a.runOnUiThread(new DelayedReloadTask(a, cached, 10));
                    return;
                }

                // Only the newest text is kept. While a worker is running, new lines just
                // overwrite pendingTranslation and no second thread is started.
                a.pendingTranslation = cleaned;
                if (!a.translationRunning) {
                    a.translationRunning = true;
                    // Each new worker receives the incremented generation as its epoch.
                    int epoch = ++a.translationGeneration;
                    new Thread(new ActivityTask(a, epoch, 2)).start();
                }
            }
            return;
        }

        // Reached by native-rendered non-live content and by live content without translation,
        // when custom subtitles are off. Bumping translationGeneration makes any in-flight
        // worker's epoch out of date.
        if (!a.customSubtitles) {
            a.translationGeneration++;
            a.runOnUiThread(new ActivityRunnable(a, 14));
        }

    }

    @Override
    public void onMediaItemTransition(
            LoadResult arg0,
            int arg1
    ) {
        MainActivity a = activity;
        Player pl = a.player;
        // Every per-item flag and the cue list are cleared before the next item starts.
        // Incrementing cueGeneration marks the emptied cue list as belonging to the new item.
        playerReady = false;
        a.itemRetryCount = 0;
        a.itemState = null;
        a.itemLoaded = false;
        a.itemBuffered = false;
        a.cueGeneration++;
        a.activeCues = Collections.emptyList();

        // A live item the player moved to by itself restarts the pending stream; the app's own
        // playlist change (reason 3, setMediaItem) is the stream starting and is left alone.
        if (arg1 != 3 && a.isLive()) a.runOnUiThread(new PlaybackResetTask(this, arg1));
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean arg0, int arg1) {
        // Posts reset task mode 1; neither the play-when-ready flag nor the reason is passed on.
        activity.runOnUiThread(new PlaybackResetTask(this, 1, (byte) 0));
    }

    @Override
    public void onPlaybackStateChanged(int arg0) {
        final Player pl = player;
        final MainActivity a = activity;

        int state = arg0;
        // A replaced player skips readiness and stall tracking but still triggers the UI refresh
        // and dispatch below.
        if (pl == a.player) {
            // buffering again after the first frame of the current live session
            if (state == 2
                    && playerReady
                    && a.isLive()
                    && a.renderedEpoch == a.playbackEpoch) {
                IndexState ms = a.bufferPolicy;
                synchronized (ms) {
                    // The first stall moves the policy to 5, and any stall at 5 or above moves it
                    // to 15. For example, 0 becomes 5, 5 becomes 15 and 15 stays 15. The counter
                    // restarts at 0, and the change is made under the policy's lock.
                    ms.state = (ms.state >= 5) ? 15 : 5;
                    ms.counter = 0;
                }
                // Applies the new buffer state right after the lock is released.
                MainActivity.applyBufferPolicy(a, false);
                long pos = -1, bufAhead = -1;
                try {
                    // Positions are clamped at zero, and any exception from the player leaves them
                    // at -1.
                    pos = Math.max(0L, a.player.contentPosition());
                    bufAhead = Math.max(0L, a.player.bufferedPosition() - a.player.currentPosition());
                } catch (Throwable ignored) {
                }
                int curIdx = a.playbackEpoch;
                Player x = a.player;
                // checkThread is called before each videoFormat read on the player.
                x.checkThread();
                if (x.videoFormat != null) {
                    Player pl2 = a.player;
                    pl2.checkThread();
                    String mime = pl2.videoFormat.mimeType;
                }
            }
            if (state == 3) {
                playerReady = true;
            }
        }

        a.getClass();
        a.updatePlayerUi();

        // Every state, including states from a stale player, is posted to the UI with selector 7.
        a.runOnUiThread(new DispatchRunnable(state, 7, this));
    }

    @Override
    public void onPlayerError(MediaError arg0) {
        final Player pl = player;
        final MainActivity a = activity;

        // Errors from a replaced player are ignored entirely, with no UI update or retry task.
        if (pl != a.player) return;

        if (a.isLive()) a.hideLoading();

        a.getClass();
        MediaError error = arg0;
        if (error != null) {
            String rawMessage = error.getMessage();
        }

        a.updatePlayerUi();

        MainActivity outer = a;
        String capturedStreamKey = outer.streamKey;
        ProviderState lastStream = outer.resolvedStream;

        if (lastStream != null && !android.text.TextUtils.isEmpty(lastStream.origin)) {
            // A failure is charged to the resolved stream only if it belongs to the current
            // playback epoch and to the same stream key that was captured before the checks.
            boolean streamHealthy = lastStream.lease.epoch == outer.playbackEpoch
                    && capturedStreamKey.equals(lastStream.streamKey);

            if (streamHealthy) {
                String failReason = "";
                Throwable cause = (Throwable) error;
                // Walks the whole cause chain, and a later match overwrites an earlier one. A 403
                // wrapping an UnrecognizedInputFormatException therefore ends up as
                // UNRECOGNIZED_FORMAT. Codes other than 400, 401 and 403, such as 404 or 500,
                // leave the reason empty.
                while (cause != null) {
                    if (cause instanceof PlayerHttpException) {
                        int code = ((PlayerHttpException) cause).responseCode;
                        if (code == 400 || code == 401 || code == 403) {
                            failReason = (code == 401 || code == 403)
                                    ? ("AUTH_REJECTED")
                                    : com.google.ads.interactivemedia.v3.impl.data.a_2.i(code, "HTTP_");
                        }
                    }
                    String className = cause.getClass().getSimpleName();
                    if (className.equals("UnrecognizedInputFormatException")) {
                        failReason = ("UNRECOGNIZED_FORMAT");
                    }
                    cause = cause.getCause();
                }

                if (!failReason.isEmpty()) {
                    // Trims the map first, then marks the combination of epoch, playlist, stream
                    // key and variant as failed.
                    outer.trimFailedStreams();
                    outer.failedStreams.put(
                            MainActivity.failureKey(lastStream.lease.epoch,
                                    lastStream.lease.playlistKey, capturedStreamKey, lastStream.variantKey),
                            true
                    );

                    String shortId = lastStream.lease.id.substring(0, 12);
                    String result = lastStream.lease.id.substring(0, 12);
                }
            }
        }

        ProviderState currentStream = a.resolvedStream;
        if (currentStream != null
                && currentStream.lease.epoch == a.playbackEpoch
                && currentStream.lease.playlistKey.equals(a.playlistKey())) {
            ProfileLease streamCache = currentStream.lease;

            String streamIdPreview = streamCache.id.substring(0, 12);
            a.getClass();
        }

        // The retry/seek task receives the stream key captured at entry, not the current one,
        // along with the error.
        a.runOnUiThread(new SeekTask(3, this, capturedStreamKey, error));
    }

    @Override
    public final void onPositionDiscontinuity(PositionInfo arg0, PositionInfo arg1, int arg2) {
        final Player pl = player;
        final MainActivity a = activity;

        if (pl == a.player && a.isLive()) {
            a.getClass();
        }
        // Reason 1 wipes all subtitle state. cueGeneration and subtitleSeekCount are incremented,
        // and the last subtitle, translation and cue time are reset.
        if (arg2 == 1) {
            a.cueGeneration++;
            a.activeCues = Collections.emptyList();
            a.subtitleSeekCount++;
            a.lastSubtitleText = "";
            a.lastTranslatedText = "";
            a.lastCueTime = 0;
            a.resetSubtitleState();
        }

    }

    @Override
    public final void onRenderedFirstFrame() {
        final MainActivity a = activity;
        // The local isPlaying holds isLive(), so every later isPlaying test means live playback.
        String[] presets = MainActivity.PRESET_KEYS;
        boolean isPlaying = a.isLive();

        final Player pl = player;
        MainActivity outer = a;

        // Frames from a replaced player are ignored.
        if (pl != outer.player) return;

        // A live frame from a load that is not the current playback epoch only hides the loading
        // indicator and skips all bookkeeping.
        if (isPlaying && outer.loadEpoch != outer.playbackEpoch) {
            a.hideLoading();
            return;
        }

        if (isPlaying) {
            MainActivity act = a;
            wf afp = act.channelLogo;
            int planId = act.loadEpoch;

            // Runs only when afp.d equals the current load epoch. The callback is posted on the
            // next animation frame if the view is attached, and otherwise runs at once.
            if (afp.d == planId) {
                int domainKey = afp.a;
                ImageView target = (ImageView) afp.e;
                DeferredUiTask callback = new DeferredUiTask(afp, domainKey, planId, target);

                if (target != null && target.isAttachedToWindow()) {
                    target.postOnAnimation(new TaggedRunnable(19, afp, target, callback));
                } else {
                    callback.run();
                }
            }
        }

        MainActivity z = a;

        ChannelProbe probe = z.currentProbe();
        if (probe != null) {
            // Each probe is recorded once, and only when its stream id matches the current stream
            // key.
            if (!probe.recorded && probe.source.streamId.equals(z.streamKey)) {
                probe.recorded = true;
                String[] ctx = z.accountParts();
                if (ctx != null && ctx.length >= 2) {
                    String pid = z.portalKey();
                    String streamUrl = probe.source.url;
                    int base = probe.source.variantIndex;

                    // A negative variant index is not stored. Otherwise the index is saved under a
                    // key scoped to the account parts, the portal and the stream URL.
                    if (base >= 0) {
                        SharedPreferences.Editor mb = z.prefs.edit();
                        String sp = MainActivity.scopedKey(ctx[0], ctx[1],
                                com.google.ads.interactivemedia.v3.impl.data.a_2.n("http-", pid, "-stream|").append(streamUrl).toString());
                        mb.putString(sp, String.valueOf(base));
                        mb.apply();
                    }

                    SharedPreferences.Editor ed = z.prefs.edit();
                    String key = MainActivity.scopedKey(ctx[0], ctx[1], "playback-".concat(pid));
                    // Stores which path worked for this portal: "direct-lavf" for a direct source,
                    // otherwise "api-mag".
                    String val = probe.source.direct ? "direct-lavf" : "api-mag";
                    ed.putString(key, val);
                    ed.apply();
                }
            }
        } else {
            String[] ctx = z.accountParts();
            if (ctx != null && ctx.length >= 2) {
                String pid = z.portalKey();
                // Without a probe, the "super" tier is remembered only when it was forced or was
                // chosen for this playback epoch. Write failures are swallowed.
                if (z.superModeForced || z.superModeEpoch == z.playbackEpoch) {
                    String p0 = ctx[0], p1 = ctx[1];
                    try {
                        SharedPreferences.Editor ed = z.prefs.edit();
                        String key = MainActivity.playbackTierKey(p0, p1, pid);
                        ed.putString(key, "super");
                        ed.apply();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        MainActivity meta = a;
        ProviderState e = meta.resolvedStream;
        // Lease metadata is collected only for live, non-catchup playback on a running activity,
        // and only when the lease matches the current epoch, channel and playlist.
        if (e != null
                && !meta.backgroundExecutor.isShutdown()
                && !meta.isFinishing()
                && !meta.isDestroyed()
                && meta.currentChannel != null
                && meta.isLive()
                && !"catchup".equals(meta.playbackMode)
                && e.lease.epoch == meta.playbackEpoch
                && e.lease.channelId.equals(meta.currentChannel.id)
                && e.lease.playlistKey.equals(meta.playlistKey())) {

            String playlistHash = meta.playlistKey();
            String channelId = meta.currentChannel.id;
            String streamId = meta.streamKey;
            int epoch = meta.playbackEpoch;
            long elapsed = SystemClock.elapsedRealtime();
            long wall = System.currentTimeMillis();
            Map<String, String> pairs = new LinkedHashMap<>();

            pairs.put("streamHeaderMode", String.valueOf(meta.headerMode));
            HashMap<String, String> headers = meta.streamHeaders;
            if (headers != null) {
                // The User-Agent falls back to the activity default, and X-User-Agent falls back
                // to an empty string.
                pairs.put("streamUserAgent", headers.getOrDefault("User-Agent", meta.defaultUserAgent()));
                pairs.put("streamXUserAgent", headers.getOrDefault("X-User-Agent", ""));
            }

            PortalAccount deviceRef = meta.activeDevice();
            // When no device is active, the device mapped to the current probe's source is used.
            if (deviceRef == null) {
                ChannelProbe p2 = meta.currentProbe();
                if (p2 != null) deviceRef = meta.deviceBySource.get(p2.source);
            }
            if (deviceRef != null) pairs.put("deviceProfileId", deviceRef.id);

            try {
                Player pl2 = meta.player;
                if (pl2 != null) {
                    pl2.checkThread();
                    TrackFormat tf = pl2.videoFormat;
                    if (tf != null) {
                        String mime = tf.mimeType;
                        if (mime != null) pairs.put("codecFamily", mime);
                    }
                }
            } catch (Exception ignored) {
            }

            e.lease.addMetadata(pairs);
            ProfileLease leaseRef = e.lease;

            // the lease is reported at most once, and only for the session it was opened for
            boolean shouldLog = false;
            // Checking and setting the reported flag under the lease lock means that when two
            // first frames race, only one of them submits.
            synchronized (leaseRef) {
                if (!leaseRef.closed && !leaseRef.reported && leaseRef.session != null) {
                    long start = leaseRef.startTime;
                    // A missing start time (0) or a clock reading earlier than the start blocks
                    // reporting.
                    if (start > 0 && elapsed >= start) {
                        if (leaseRef.playlistKey.equals(playlistHash) && leaseRef.channelId.equals(channelId)
                                && leaseRef.epoch == epoch && leaseRef.streamId.equals(streamId)) {
                            leaseRef.reported = true;
                            shouldLog = true;
                        }
                    }
                }
            }
            if (shouldLog) {
                leaseRef.id.substring(0, 12);
                // The values captured before the lock are passed to the background task, so later
                // changes to activity fields do not affect what is reported.
                meta.backgroundExecutor.execute(new EntryRemovalRunnable(meta,
                        e, playlistHash, channelId, epoch, streamId, elapsed, wall));
            }
        }

        MainActivity target = a;
        PortalAccount catalogueDevice = target.activeDevice();
        ChannelProbe p3 = target.currentProbe();
        PortalAccount probeDevice;
        if (p3 == null) {
            probeDevice = null;
        } else {
            probeDevice = target.deviceBySource.get(p3.source);
        }
        // When no device is active, the device mapped to the probe's source is used.
        if (catalogueDevice == null) catalogueDevice = probeDevice;

        // The verified device is stored only for live playback whose load epoch is current. The
        // catalogue key is written only when the probe's device has the same id.
        if (catalogueDevice != null && target.isLive() && target.loadEpoch == target.playbackEpoch) {
            SharedPreferences.Editor ed = target.prefs.edit();
            String k1 = "device_verified_v511_" + MainActivity.keySuffix(target.playlistKey());
            String devId = catalogueDevice.id;
            ed.putString(k1, devId);
            if (probeDevice != null && probeDevice.id.equals(catalogueDevice.id)) {
                String k2 = "playback_catalogue_device_v125_" + MainActivity.keySuffix(target.playlistKey());
                ed.putString(k2, catalogueDevice.id);
            }
            ed.apply();
            // Keeps the verified device, playlist and epoch in memory alongside the saved
            // preference.
            target.verifiedDeviceId = catalogueDevice.id;
            target.verifiedPlaylist = target.playlistKey();
            target.verifiedEpoch = target.playbackEpoch;
        }

        MainActivity m = a;
        boolean liveNow = m.isLive();
        boolean extra = false;

        {
            Channel chan = m.currentChannel;
            if (!liveNow && chan != null) {
                String kind = chan.type;
                // Movies and series also keep their track choice, but other non-live items do not.
                extra = "movie".equals(kind) || "series".equals(chan.type);
            }
        }

        if (liveNow || extra) {
            MainActivity self = m;
            // Saved only when the selection was made for this epoch and stream and is non-empty.
            // It is keyed by trackSelectionKey.
            if (self.trackSelectionEpoch == self.playbackEpoch && self.trackSelectionStream.equals(self.streamKey)) {
                if (!self.trackSelection.isEmpty()) {
                    String key = self.trackSelectionKey();
                    self.savedTrackSelections.put(key, self.trackSelection);
                }
            }
        }

        if (isPlaying) {
            MainActivity s = a;
            s.firstFrameRendered = true;
            // Setting renderedEpoch to the playback epoch is what lets the state handler treat
            // later buffering as a stall.
            s.renderedEpoch = s.playbackEpoch;
            s.lastPlayedEpoch = s.playbackEpoch;
            s.lastPlayedStream = s.streamKey;
            s.lastPlayFailed = false;

            m = a;
            Channel bChan = m.currentChannel;
            int newId = m.playbackEpoch;
            MainActivity.noteStream(m.streamKey);
            // Starts a fresh stall count for this epoch.
            m.stallEpoch = m.playbackEpoch;
            m.stallCount = 0;
            m.playStartCount++;

            // Retry attempts are reset only on the first frame of a new epoch, so repeated frames
            // in one epoch keep the count.
            if (m.retryEpoch != m.playbackEpoch) {
                m.retryEpoch = m.playbackEpoch;
                m.retryAttempts = 0;
            }
            m.reconnecting = false;
            try {
                RetryTask cb = m.retryTask;
                // Cancels any pending reconnect, and then clears the reference even if removal
                // threw.
                if (cb != null) m.retryHandler.removeCallbacks(cb);
            } catch (Throwable ignored) {
            }
            m.retryTask = null;

            if (m.switchEpoch == m.playbackEpoch) m.getClass();

            m.afterFirstFrame();
            m.awaitingFirstFrame = false;
            // A one-shot action, cleared before it is posted with an 1800 ms delay.
            if (m.pendingDelayedAction) {
                m.pendingDelayedAction = false;
                new Handler(Looper.getMainLooper()).postDelayed(
                        new ActivityRunnable(m, 29), 1800);
            }
            if (m.overlayView != null) {
                // When an overlay exists, reset task mode 2 runs after 1500 ms.
                m.overlayHandler.postDelayed(new PlaybackResetTask(this, 2, (byte) 0), 1500L);
            }
            long now = SystemClock.elapsedRealtime();
            long requestedAt = m.playRequestedAt;
            long last = SystemClock.elapsedRealtime();
            long zapAt = m.zapStartedAt;
            m.getClass();
            a.hideLoading();
        } else {
            MainActivity nd = a;
            if (nd.vodRequestedAt > 0) {
                // vodFirstFrameAt is set only the first time. The resume position is clamped at 0
                // and stamped with the current clock.
                if (nd.vodFirstFrameAt == 0) nd.vodFirstFrameAt = SystemClock.elapsedRealtime();

                nd.resumePosition = Math.max(0L, pl.currentPosition());
                nd.resumeTimestamp = SystemClock.elapsedRealtime();

                long sttt = SystemClock.elapsedRealtime();
                long requestedAt = a.vodRequestedAt;
                a.getClass();
                // Clearing vodRequestedAt makes later frames, such as those after a seek, skip
                // this block.
                m.vodRequestedAt = 0;
            }
        }

        // The stream is noted again for every content type, then reset task mode 3 runs on the UI
        // thread.
        MainActivity.noteStream(a.streamKey);
        a.runOnUiThread(new PlaybackResetTask(this, 3, (byte) 0));

    }

    @Override
    public final void onTracksChanged(TrackInfo arg0) {

        MainActivity a = activity;
        String[] presets = MainActivity.PRESET_KEYS;
        a.getClass();

        TrackInfo trackInfo = arg0;
        a.getClass();
        if (trackInfo != null) {
            // Any failure while walking the track groups is caught so that the UI refresh below
            // still runs.
            try {
                ObjectListIterator trackCursor = trackInfo.groups.listIterator(0);

                while (trackCursor.hasNext()) {
                    TrackGroup2 activeTrackGroup = (TrackGroup2) trackCursor.next();
                    int trackType = activeTrackGroup.group.type;

                    for (int k = 0; k < activeTrackGroup.length; k++) {
                        boolean selected = activeTrackGroup.selected[k];
                        activeTrackGroup.isSupported(k);
                        MainActivity.describeTrack(activeTrackGroup.format(k));
                        int bitrate = activeTrackGroup.format(k).bitrate;
                        String codecs = activeTrackGroup.format(k).codecs;
                    }
                }
            } catch (Throwable t) {
                t.getMessage();
            }
        }

        a.updatePlayerUi();

        final Player pl = player;
        // The quality label is tracked only for live playback from the current load on the current
        // player.
        if (pl == a.player && a.isLive() && a.loadEpoch == a.playbackEpoch) {
            try {
                // quality label of the first selected video track that has one
                String quality = "";
                // The labeled break stops at the first non-empty label among selected tracks in
                // groups of type 2. A selected track with an empty label moves the search on to
                // the next one.
                ObjectListIterator groupCursor = arg0.groups.listIterator(0);
                search:
                while (groupCursor.hasNext()) {
                    TrackGroup2 group = (TrackGroup2) groupCursor.next();
                    if (group.group.type != 2) {
                        continue;
                    }
                    for (int k = 0; k < group.length; k++) {
                        if (!group.selected[k]) {
                            continue;
                        }
                        TrackFormat format = group.format(k);
                        quality = MainActivity.qualityLabel(a, format);
                        if (!quality.isEmpty()) {
                            break search;
                        }
                    }
                }
                if (!quality.isEmpty()) {
                    // The label becomes the current quality and is stored per channel, but only
                    // when the channel key is non-empty.
                    a.videoQuality = quality;
                    String channel = MainActivity.channelKey(a.currentChannel);
                    if (!channel.isEmpty()) {
                        a.qualityByChannel.put(channel, quality);
                    }
                    Channel current = a.currentChannel;
                    a.getClass();
                }
            } catch (Throwable ignored) {
            }
        }

        // Non-live content always gets task 0, then task 1 with custom subtitles or task 2
        // without. Live content posts neither.
        if (!a.isLive()) {
            a.runOnUiThread(new TracksUpdateTask(this, arg0, 0));
        }
        if (!a.isLive() && a.customSubtitles) {
            a.runOnUiThread(new TracksUpdateTask(this, arg0, 1));
        } else if (!a.isLive()) {
            a.runOnUiThread(new TracksUpdateTask(this, arg0, 2));
        }
    }
}
