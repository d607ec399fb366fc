/*
 * Runs one of several jobs for MainActivity, chosen by the mode given to the constructor: a
 * stream-quality monitor, a watch-time counter, a memory and network sampler for the background
 * loader, a playback stall watchdog, a search-panel hider, a repeating seek step and a storage
 * tick. The looping jobs repost this same object on their own handler of the activity at the end
 * of each run, so a loop keeps going while its activity flag or lifecycle check passes and stops
 * at the first run where it fails. All state lives in fields of the activity, which each run reads
 * and updates.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;

import app.audio.mpeg.IndexState;
import app.audio.mpeg.PlaylistRenewer;
import app.audio.mpeg.SessionFlags;
import app.audio.mpeg.ThrottledLoadControl;
import app.background.net.BackgroundManager;
import app.background.net.NetworkState;
import app.dispatch2.UiRunnable;
import app.media.MediaSource;
import app.player.BufferStats;
import app.player.Player;
import pe.allerix.iptv.MainActivity;

public final class StateTicker implements Runnable {

    public final int mode;

    public final MainActivity activity;

    public StateTicker(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    /**
     * Hides the search panel and its frame. If focus sits inside either, its index in
     * focusableViews is first saved as lastFocusIndex; focus is handed to focusReturnView only
     * when returnFocusOnHide is set. Does nothing while searchPanel is null, and any exception
     * ends it quietly.
     */
    private void hideSearchPanel() {
        MainActivity mainActivity = activity;
        try {
            if (mainActivity.searchPanel != null) {
                View currentFocus = mainActivity.getCurrentFocus();
                if (currentFocus != null) {
                    if (MainActivity.isInside(currentFocus, mainActivity.searchPanel) || (mainActivity.searchPanelFrame != null && MainActivity.isInside(currentFocus, mainActivity.searchPanelFrame))) {
                        int indexOf = mainActivity.focusableViews.indexOf(currentFocus);
                        if (indexOf >= 0) {
                            mainActivity.lastFocusIndex = indexOf;
                        }
                    }
                }
                mainActivity.searchPanel.setVisibility(View.GONE);
                View view = mainActivity.searchPanelFrame;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                mainActivity.onSearchPanelHidden();
                if (mainActivity.returnFocusOnHide && mainActivity.focusReturnView != null) {
                    mainActivity.focusReturnView.setFocusable(true);
                    mainActivity.focusReturnView.requestFocus();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Performs one step of a held seek and schedules the next in 180 ms, repeating while
     * seekActive, a nonzero seekDirection and a player remain. The step grows with how long the
     * seek has run: under 1.2 s it is 5 s, then 10 s, 30 s, 60 s, 120 s, and from 7 s on 300 s.
     */
    private void scheduleReconnect() {
        MainActivity mainActivity = activity;
        if (mainActivity.seekActive && mainActivity.seekDirection != 0 && mainActivity.player != null) {
            long aged = SystemClock.elapsedRealtime() - mainActivity.seekStartedAt;
            long delay;
            if (aged >= 7000) delay = 300000L;
            else if (aged >= 5000) delay = 120000L;
            else if (aged >= 3500) delay = 60000L;
            else if (aged >= 2200) delay = 30000L;
            else if (aged >= 1200) delay = 10000L;
            else delay = 5000L;
            // The step is scaled by seekDirection, so after 4 s held with direction -1 the player
            // seeks by -60000 ms.
            long adjusted = (delay * mainActivity.seekDirection);
            mainActivity.seekBy(adjusted);
            mainActivity.showSeekProgress();
            mainActivity.seekHandler.postDelayed(this, 180L);
        }
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = activity;
                // Quality monitor, every 5 s while qualityMonitorActive holds; stats are refreshed
                // and drawn each tick, and a stream switch is weighed only when playback is
                // visible and no other switch is under way.
                if (mainActivity.qualityMonitorActive) {
                    mainActivity.refreshFrameStats();
                    activity.updateStatsOverlay();
                    MainActivity monitored = activity;
                    if (monitored.isPlayerVisible() && monitored.player != null && monitored.currentChannel != null && !monitored.isFinishing() && !monitored.isDestroyed() && !monitored.qualitySwitchPending && !monitored.channelSwitchInProgress) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // At least 20 s must pass after the last quality switch before another can
                        // start.
                        if (elapsedRealtime - monitored.lastQualitySwitchTime >= 20000L) {
                            try {
                                monitored.refreshFrameStats();

                                // Stats with no timestamp count as endlessly old; only stats at
                                // most 8 s old with a positive decode lag are judged.
                                long statsAge = monitored.frameStatsTime <= 0 ? Long.MAX_VALUE : elapsedRealtime - monitored.frameStatsTime;
                                if (statsAge <= 8000L && monitored.decodeLagMs > 0) {
                                    int decodeLag = monitored.decodeLagMs;
                                    int renderLag = monitored.renderLagMs;
                                    boolean lowEnd = monitored.isLowEndDevice();
                                    // A tick is healthy when decode lag is under 520 ms (320 on
                                    // low-end devices) and render lag is unknown or under 300 ms
                                    // (180). Two unhealthy ticks in a row trigger a switch: with
                                    // ticks 5 s apart, a decode lag of 600 ms seen twice brings
                                    // lagStrikeCount to 2 about 5 s after the first.
                                    if (decodeLag < (lowEnd ? 320 : 520) && (renderLag <= 0 || renderLag < (lowEnd ? 180 : 300))) {
                                        monitored.lagStrikeCount = 0;
                                    } else {
                                        monitored.lagStrikeCount++;
                                        if (monitored.lagStrikeCount >= 2) {
                                            Channel channel = monitored.currentChannel;
                                            int generation = monitored.playbackGeneration;
                                            String url = monitored.resolvedStreamUrl;
                                            // The resolved stream URL is preferred, with
                                            // currentUrl as fallback. If both are blank the strike
                                            // count is kept, so the next unhealthy tick tries
                                            // again.
                                            if (url == null || url.trim().isEmpty()) {
                                                url = monitored.currentUrl;
                                            }
                                            if (url != null && !url.trim().isEmpty()) {
                                                monitored.lagStrikeCount = 0;
                                                // Setting the pending flag makes later ticks skip
                                                // the switch logic while it stays set, and the 20 s
                                                // gap counts from now.
                                                monitored.qualitySwitchPending = true;
                                                monitored.lastQualitySwitchTime = elapsedRealtime;
                                                String channelName = channel.name;
                                                monitored.prepareStreamSwitch();
                                                long delay = lowEnd ? 360L : 180L;
                                                // The task carries the generation and channel
                                                // captured now and runs after prepareStreamSwitch,
                                                // 360 ms later on low-end devices or 180 ms
                                                // otherwise.
                                                monitored.switchHandler.postDelayed(new MainActivityTask2(monitored, generation, channel, url, 1), delay);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // Reposted even when no check ran or an error was swallowed; the loop ends
                    // only on a tick where qualityMonitorActive is false.
                    activity.qualityMonitorHandler.postDelayed(this, 5000L);
                    return;
                }
                return;
            case 1:
                // Watch timer, every 1 s until the activity is destroyed. checkWatchLimit runs
                // before this tick's time is added, so it sees the total from the previous tick.
                MainActivity timerOwner = activity;
                if (!timerOwner.isDestroyed()) {
                    String[] watchLabels = MainActivity.stringTable;
                    timerOwner.checkWatchLimit();
                    long now = SystemClock.elapsedRealtime();
                    long step = 0;
                    long lastTick = timerOwner.lastWatchTickTime;
                    // The first tick, with lastWatchTickTime still 0, adds nothing. Later steps
                    // are capped at 2000 ms, so a tick arriving 10 s after the previous one still
                    // adds only 2 s.
                    if (lastTick != 0) {
                        step = Math.min(2000L, now - lastTick);
                    }
                    timerOwner.lastWatchTickTime = now;
                    MediaSource source = timerOwner.player;
                    boolean watching = timerOwner.watchTimerEnabled && !timerOwner.watchTimerPaused && source != null && source.isPlaying() && timerOwner.isPlayerVisible();
                    // A reset request zeroes the count and wins over accumulation.
                    boolean dLocked = timerOwner.shouldResetWatchTime();
                    MediaEntry mediaEntry = timerOwner.watchState;
                    if (dLocked) {
                        mediaEntry.watchedMs = 0L;
                    } else if (mediaEntry.type == 1 && !mediaEntry.paused && watching && step > 0) {
                        long watched = mediaEntry.watchedMs;
                        long min = Math.min(step, 7200000L);
                        // The total is clamped at 7200000 ms, two hours: 7199500 plus a 1000 ms
                        // step gives 7200000.
                        mediaEntry.watchedMs = Math.min(7200000L, watched + min);
                    }
                    timerOwner.watchTimeHandler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 2:
                String[] labels = MainActivity.stringTable;
                activity.getClass();
                return;
            case 3:
                MainActivity loaderOwner = activity;
                // Smart loader sampler, every 1 s while smartLoaderActive holds and the activity
                // lives: it gathers memory, network and playback state, publishes it to
                // BackgroundManager and refreshes the catalog status line.
                if (loaderOwner.smartLoaderActive && !loaderOwner.isDestroyed()) {
                    MainActivity target = activity;
                    try {
                        target.trimMemoryCaches();
                        long now = SystemClock.elapsedRealtime();
                        // System memory info is read at most once per 5 s; total memory up to
                        // 1782579200 bytes (1700 MiB) marks the device as low-RAM.
                        if (now - target.lastMemoryCheckTime > 5000L) {
                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            ((ActivityManager) target.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                            target.lowRamDevice = memoryInfo.totalMem <= 1782579200L;
                            target.systemLowMemory = memoryInfo.lowMemory;
                            target.lastMemoryCheckTime = now;
                        }
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) target.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        boolean connected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
                        // Streaming means an http or https URL set to play that is neither ended
                        // nor idle; buffering also covers the first 2.5 s after streamStartTime.
                        boolean streaming = target.player != null && target.currentUrl != null && target.currentUrl.startsWith("http") && target.player.getPlayWhenReady() && target.player.getPlaybackState() != Player.STATE_ENDED && target.player.getPlaybackState() != Player.STATE_IDLE;
                        boolean buffering = streaming && (now - target.streamStartTime < 2500L || target.player.getPlaybackState() == Player.STATE_BUFFERING);
                        long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                        long max = Runtime.getRuntime().maxMemory();
                        // Heap pressure is measured against the app heap limit: over 85% always,
                        // over 60% while a catalog loads, over 75% when the system reports low
                        // memory. For a 256 MB limit with 170 MB used, pressure is reported only
                        // while a catalog loads.
                        boolean memoryPressure = used > max * 85 / 100 || (target.catalogLoading && used > max * 60 / 100) || (target.systemLowMemory && used > max * 75 / 100);
                        BackgroundManager backgroundManager = BackgroundManager.getInstance(target);
                        int identityHashCode = System.identityHashCode(target);
                        boolean lowRam = target.lowRamDevice;
                        Player player = target.player;
                        long buffered = player == null ? 0L : player.getBufferedDuration();
                        // aged is the age of the last traffic sample; byte counts older than 15 s
                        // are passed as zero.
                        long aged = now - target.lastTrafficSampleTime;
                        NetworkState state = new NetworkState(
                                true,
                                connected,
                                streaming,
                                buffering,
                                lowRam,
                                memoryPressure,
                                buffered,
                                aged < 15000 ? target.recentRxBytes : 0L,
                                aged < 15000 ? target.recentTxBytes : 0L
                        );
                        // Owner token and state are written together under the manager's lock, so
                        // a reader holding that lock sees a matching pair.
                        synchronized (backgroundManager) {
                            backgroundManager.ownerToken = identityHashCode;
                            backgroundManager.state = state;
                        }

                        target.refreshSmartPolicy();
                        // The status suffix is updated only while the catalog screen of a media
                        // browser is showing and its text view is attached.
                        if (target.catalogStatusText != null && target.catalogStatusText.isAttachedToWindow() && target.activeScreen == target.catalogScreen && target.currentScreen.startsWith("media_browser_")) {
                            BackgroundManager manager = BackgroundManager.instance;
                            long until = manager.getRetryUntilFor(target.catalogServer);

                            String status;
                            // A retry deadline from the server that is still in the future is
                            // shown as a clock time in the device's time format; otherwise the
                            // current policy's valid flag picks between two messages.
                            if (until > System.currentTimeMillis()) {
                                status = "server traži pauzu do " + DateFormat.getTimeFormat(target).format(new Date(until));
                            } else {
                                status = manager.currentPolicy().valid ? "video i uređaj imaju prednost; katalog čeka" : "štedljivo učitavanje";
                            }
                            // Everything from the previous suffix on is dropped before appending,
                            // so repeated ticks replace it: "120 • Smart: old" becomes "120 •
                            // Smart: new".
                            String visible = target.catalogStatusText.getText().toString().split(" • Smart:", 2)[0];
                            target.catalogStatusText.setText(visible + " • Smart: " + status);
                        }
                    } catch (Exception ignored) {
                    }
                    // Reposted after a swallowed exception as well.
                    activity.smartLoaderHandler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 4:
                MainActivity stallOwner = activity;
                // Stall watchdog, every 1 s while stallWatchActive holds. Leaving the labelled
                // block, by break or by a swallowed exception, always reaches the repost below.
                if (stallOwner.stallWatchActive) {
                    // Nadzor zastoja: ponovno spajanje kad ni pozicija ni broj prikazanih frameova ne napreduju.
                    tick:
                    {
                        try {
                            // Without a visible player that is meant to play, stopStallWatch is
                            // called and the tick ends without judging progress.
                            if (!activity.isPlayerVisible() || activity.player == null || !activity.player.getPlayWhenReady()) {
                                activity.stopStallWatch();
                                break tick;
                            }
                            activity.updatePlaybackStats();
                            long now = SystemClock.elapsedRealtime();
                            long position = activity.player.getCurrentPosition();
                            int playbackState = activity.player.getPlaybackState();
                            MainActivity generationOwner = activity;
                            // A first frame is still awaited when firstFrameGeneration differs
                            // from the current playbackGeneration; this flag switches several
                            // checks below.
                            int waitingForFrame = generationOwner.firstFrameGeneration != generationOwner.playbackGeneration ? 1 : 0;
                            int hasVideo = 0;
                            try {
                                Player videoPlayer = activity.player;
                                videoPlayer.verifyThread();
                                if (videoPlayer.videoFormat != null) {
                                    hasVideo = 1;
                                }
                            } catch (Throwable ignored) {
                            }
                            // Buffered lead over the playhead, never negative; an exception leaves
                            // it 0.
                            long bufferedAhead = 0L;
                            try {
                                bufferedAhead = Math.max(0L, activity.player.getBufferedPosition() - activity.player.getCurrentPosition());
                            } catch (Throwable ignored) {
                            }

                            // Diagnostics run at most every 5 s; among them, the load control
                            // registered for this player gets its allocator refreshed.
                            if (now - activity.lastDiagnosticsTime >= 5000L) {
                                activity.lastDiagnosticsTime = now;

                                try {
                                    Player player = activity.player;
                                    player.verifyThread();
                                    if (player.videoFormat != null) {
                                        Player samePlayer = activity.player;
                                        samePlayer.verifyThread();
                                        String videoMime = samePlayer.videoFormat.mimeType;
                                    }
                                } catch (Throwable ignored) {
                                }

                                try {
                                    Player player = activity.player;
                                    player.verifyThread();
                                    if (player.audioFormat != null) {
                                        Player samePlayer = activity.player;
                                        samePlayer.verifyThread();
                                        String audioMime = samePlayer.audioFormat.mimeType;
                                    }
                                } catch (Throwable ignored) {
                                }

                                activity.player.isPlaying();

                                MainActivity controlOwner = activity;
                                if (controlOwner.loadControls.get(controlOwner.player) != null) {
                                    MainActivity controlSource = activity;
                                    ThrottledLoadControl throttledLoadControl = controlSource.loadControls.get(controlSource.player);
                                    throttledLoadControl.allocator.refresh();
                                    if (throttledLoadControl.timeBasedPolicy) {
                                        IndexState indexState = throttledLoadControl.bufferConfig;
                                        int min = Math.max(20, Math.min(30, indexState.lastIndex >= 0 ? indexState.lastIndex : indexState.state));
                                    }
                                    int level = throttledLoadControl.playbackState.hitCount;
                                }
                            }

                            // Playlist renewal and the buffer reserve flags are driven only once
                            // the first frame of this playback has arrived.
                            if (waitingForFrame == 0) {
                                PlaylistRenewer playlistRenewer = activity.playlistRenewer;
                                if (playlistRenewer != null) {
                                    playlistRenewer.maybeTriggerRenewal(activity.player.getBufferedDuration(), activity.player.isPlaying());
                                }
                            }
                            if (waitingForFrame == 0) {
                                SessionFlags sessionFlags = activity.sessionFlags;
                                if (sessionFlags != null) {
                                    long buffered = activity.player.getBufferedDuration();
                                    sessionFlags.positionUs = buffered;
                                    // ended (reserve established) latches once 12 s are buffered and is never
                                    // cleared here.
                                    if (buffered >= 12000) {
                                        sessionFlags.ended = true;
                                    }
                                }
                            }

                            // The first-frame timeout is 25 s once a video format is known and 9 s
                            // otherwise, and the check is skipped when video is known and at least
                            // 500 ms are buffered ahead.
                            long firstFrameTimeout = hasVideo != 0 ? 25000L : 9000L;
                            if (waitingForFrame != 0 && !(hasVideo != 0 && bufferedAhead >= 500)) {
                                MainActivity fallbackOwner = activity;
                                if (now - fallbackOwner.streamStartTime >= firstFrameTimeout) {
                                    StreamSource source = fallbackOwner.currentStreamSource();
                                    // A fallback also needs the current source, if any, to be at
                                    // least 9 s old and no reconnect under way. Super fallback is
                                    // tried first, then gold retry; if neither applies, nothing
                                    // happens this tick. Example: a stream with no video format,
                                    // started 10 s ago with a 10 s old source and no frame yet,
                                    // gets a fallback.
                                    if ((source == null || now - source.createdAt >= 9000L) && !activity.reconnecting) {
                                        if (activity.trySuperFallback()) {
                                            MainActivity superTarget = activity;
                                            superTarget.lastProgressTime = now;
                                            superTarget.playingSince = 0L;
                                            superTarget.reconnect("V4092 Super fallback: nema prvog framea");
                                        } else if (activity.tryGoldRetry()) {
                                            MainActivity retryTarget = activity;
                                            retryTarget.lastProgressTime = now;
                                            retryTarget.playingSince = 0L;
                                            retryTarget.reconnect("V4092 Gold retry: learned Super nije krenuo");
                                        }
                                    }
                                }
                            }

                            Player counterPlayer = activity.player;
                            counterPlayer.verifyThread();
                            BufferStats counters = counterPlayer.videoCounters;

                            if (counters != null) {
                                synchronized (counters) {
                                }
                            }

                            MainActivity counterOwner = activity;
                            long base = counterOwner.baseFrameCount;
                            com.google.android.gms.internal.ads.r0_2 frameCounter = counterOwner.frameCounter;
                            int generation = counterOwner.playbackGeneration;
                            int rendered = counters == null ? 0 : counters.renderedFrames;
                            // The frame counter restarts for each new playback generation,
                            // clearing the remembered counters and count.
                            if (frameCounter.a != generation) {
                                frameCounter.a = generation;
                                frameCounter.d = null;
                                frameCounter.b = -1;
                            }
                            if (counters != null) {
                                BufferStats previous = (BufferStats) frameCounter.d;
                                int previousRendered = frameCounter.b;
                                // When the counters object is new or no count is remembered, only
                                // 1 is added if anything was rendered, so a fresh counters object
                                // adds at most 1 and not its whole total; otherwise the rise is
                                // added. With 100 remembered and 130 now on the same counters, 30
                                // is added.
                                if (previous != counters || previousRendered < 0) {
                                    if (rendered > 0) {
                                        frameCounter.c++;
                                    }
                                } else if (rendered > previousRendered) {
                                    frameCounter.c += (rendered - previousRendered);
                                }
                                frameCounter.d = counters;
                                frameCounter.b = rendered;
                            }

                            // The running sum only grows within a generation and sits on top of
                            // baseFrameCount.
                            long frameCount = base + frameCounter.c;

                            progress:
                            {
                                MainActivity progressOwner = activity;
                                // After the first frame, with counters present, only new frames
                                // count as progress. Otherwise progress is an unset lastPosition,
                                // a position more than 350 ms past the last one, or new frames:
                                // with lastPosition 10000 and no new frames, 10300 is a stall tick
                                // while 10400 is progress.
                                if (counters != null && progressOwner.firstFrameGeneration == progressOwner.playbackGeneration) {
                                    if (frameCount > activity.lastFrameCount) {
                                        break progress;
                                    }
                                } else {
                                    MainActivity positionOwner = activity;
                                    long lastPosition = positionOwner.lastPosition;
                                    long lastFrameCount = positionOwner.lastFrameCount;
                                    if (lastPosition < 0L || position > lastPosition + 350L || frameCount > lastFrameCount) {
                                        break progress;
                                    }
                                }
                                // Stall path: continuous play time restarts, and the stall clock
                                // starts if it wasn't running.
                                MainActivity stalled = activity;
                                stalled.playingSince = 0L;
                                if (stalled.lastProgressTime == 0L) {
                                    stalled.lastProgressTime = now;
                                }
                                // A stall counts only when the player is set to play and in
                                // playback state 2 or 3. The limit is 15 s after a first frame and
                                // 8 s before it.
                                boolean active = stalled.player.getPlayWhenReady() && (playbackState == 2 || playbackState == 3);
                                MainActivity timeoutOwner = activity;
                                long stallTimeout = timeoutOwner.firstFrameGeneration == timeoutOwner.playbackGeneration ? 15000L : 8000L;
                                if (active) {
                                    MainActivity reconnectTarget = activity;
                                    if (now - reconnectTarget.lastProgressTime >= stallTimeout && !reconnectTarget.reconnecting) {
                                        reconnectTarget.lastProgressTime = now;
                                        reconnectTarget.playingSince = 0L;
                                        // The clock is reset when a recovery fires, so at most one
                                        // fires per timeout period; after the first frame a
                                        // passive fallback is tried before a plain reconnect.
                                        MainActivity.markStalled(reconnectTarget, true);
                                        MainActivity modeOwner = activity;
                                        if (modeOwner.firstFrameGeneration == modeOwner.playbackGeneration) {
                                            if (!activity.tryPassiveFallback()) {
                                                activity.reconnect("V4181 passive stall fallback");
                                            }
                                        } else {
                                            activity.reconnect("Auto reconnect: početni stream nije krenuo");
                                        }
                                    }
                                }
                                break tick;
                            }
                            // Progress path: position, frame count and progress time become the
                            // new baseline.
                            MainActivity advanced = activity;
                            advanced.lastPosition = position;
                            advanced.lastFrameCount = frameCount;
                            advanced.lastProgressTime = now;
                            MainActivity.onPlaybackProgress(advanced);
                            if (activity.player.isPlaying()) {
                                MainActivity playingOwner = activity;
                                if (playingOwner.playingSince == 0) {
                                    playingOwner.playingSince = now;
                                }
                                // After more than 60 s of uninterrupted playing, retryCount
                                // returns to 0; any stall tick clears playingSince and restarts
                                // that minute.
                                if (now - playingOwner.playingSince > 60000L) {
                                    playingOwner.retryCount = 0;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    activity.stallWatchHandler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 5:
                hideSearchPanel();
                return;
            case 6:
                // Runs one seek step, which reposts itself while the seek is held.
                scheduleReconnect();
                return;
            default:
                // Storage tick, every 5 min while the activity is neither destroyed nor finishing;
                // cleanup runs only while the window has focus and a check is due.
                MainActivity storageOwner = activity;
                if (!storageOwner.isDestroyed() && !storageOwner.isFinishing()) {
                    if (storageOwner.hasWindowFocus()) {
                        String[] storageLabels = MainActivity.stringTable;
                        if (storageOwner.isStorageCheckDue()) {
                            storageOwner.cleanStorage(false);
                        }
                    }
                    // The active list is reloaded on a tick once its last scheduled load is 12 hours old.
                    new BackgroundTask2(storageOwner, 23).run();

                    // The UiRunnable job runs on a new thread of its own each tick.
                    Runnable storageRunnable = new UiRunnable(this, 11);
                    new Thread(storageRunnable, "GG-StorageTick-4108").start();
                    storageOwner.storageTickHandler.postDelayed(this, 300000L);
                    return;
                }
                return;
        }
    }
}
