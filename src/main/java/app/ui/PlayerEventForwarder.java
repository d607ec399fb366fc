package app.ui;

import android.os.SystemClock;

import java.util.Locale;

import pe.allerix.iptv.MainActivity;

// Forwards video events of the current player to the activity's statistics
public final class PlayerEventForwarder implements V.b_2 {
    public final MainActivity activity;
    public final U.G_2 player;

    public PlayerEventForwarder(MainActivity activity, U.G_2 player) {
        this.activity = activity;
        this.player = player;

    }

    @Override
    public final void h(int frames, long elapsedMs, app.player.events.EventTime eventTime) {
        MainActivity kotlin = activity;
        U.G_2 kotlinUtils = player;

        {
            // Only positive frame counts are recorded, which also keeps the division below from
            // dividing by zero.
            if (kotlinUtils == kotlin.player && frames > 0) {
                kotlin.lastDropElapsedMs = elapsedMs;
                kotlin.lastDropCount = frames;
                {
                    if (elapsedMs / (long) frames < -8000L) kotlin.getClass();
                }
            }
        }
    }

    @Override
    public final void j(app.player.events.EventTime e, L.q_2 format) {
        MainActivity kotlin = activity;
        U.G_2 kotlinUtils = player;

        {
            if (kotlinUtils == kotlin.player && format != null) {
                kotlin.onVideoFormatChanged();
            }
        }
    }

    @Override
    public final void e() {
        final MainActivity currentActivity = activity;
        U.G_2 player = this.player;

        if (player == currentActivity.player) {
            {
                long currentElapsedRealTimeTemp = SystemClock.elapsedRealtime();

            }
        }
    }

    @Override
    public final void b(app.player.events.EventTime e, U.f bufferingStats) {
        MainActivity kotlin = activity;
        U.G_2 kotlinUtils = player;

        {
            // New counters start a fresh baseline: every skipped, dropped and rendered tally and
            // the drop streak are zeroed.
            if (kotlinUtils != kotlin.player) return;
            kotlin.videoCounters = bufferingStats;
            kotlin.skippedFrames = 0;
            kotlin.droppedFrames = 0;
            kotlin.renderedFrames = 0;
            kotlin.frameDropStreak = 0;
            kotlin.lastSkipped = 0;
            kotlin.lastDropped = 0;
            kotlin.lastRendered = 0;
        }
    }

    @Override
    public final void a(String sessionId) {
        final MainActivity currentUtils = activity;
        final U.G_2 player = this.player;

        if (player == currentUtils.player) {
            {
                String safeSessionId = (sessionId == null ? "unknown" : sessionId);
                if (safeSessionId.toLowerCase(Locale.ROOT).contains("google")) {
                }
                if (safeSessionId.toLowerCase(Locale.ROOT).contains("ffmpeg")) {
                }
                if (safeSessionId.toLowerCase(Locale.ROOT).contains("sw")) {
                }
                long elapsedTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public final void i(app.player.events.EventTime eventTime) {
        MainActivity kotlin = activity;
        U.G_2 kotlinUtils = player;

        {
            if (kotlinUtils != kotlin.player) return;
            // Counts every call of i for the current player.
            kotlin.videoEventCount = kotlin.videoEventCount + 1L;
            long seekCount = kotlin.videoEventCount;
        }
    }

    @Override
    public final void d(L.q_2 playbackTrackFormat, U.g_2 decoderInfo) {
        MainActivity kotlin = activity;
        U.G_2 player = this.player;

        if (player == kotlin.player && playbackTrackFormat != null) {
            {
                // Only a positive frame rate updates the stored rates and calls matchFrameRate.
                // Video info and inspectFormat run regardless.
                if (playbackTrackFormat.w > 0.0F) {
                    kotlin.videoFrameRate = playbackTrackFormat.w;
                    kotlin.displayFrameRate = kotlin.normalizeFrameRate(playbackTrackFormat.w);
                    MainActivity.matchFrameRate(kotlin, playbackTrackFormat.w);
                }

                {
                    if (decoderInfo != null) {
                        String str = String.valueOf(decoderInfo.d);
                    }
                    float safeFrameRate = kotlin.displayFrameRate;
                    kotlin.updateVideoInfo();
                    MainActivity.inspectFormat(playbackTrackFormat);
                }
            }
        }
    }

    @Override
    public final void l(app.player.events.EventTime eventTime, U.f bufferingStats) {
        MainActivity kotlin = activity;
        U.G_2 kotlinUtils = player;

        {
            if (kotlinUtils != kotlin.player) return;
            // Replaces the counters without zeroing the tallies, unlike b, then refreshes stats.
            kotlin.videoCounters = bufferingStats;
            kotlin.updateStats();
        }
    }

    @Override
    public final void k(app.player.events.EventTime eventTime) {
        MainActivity kotlinStats = activity;
        U.G_2 player2 = this.player;

        {
            if (player2 == kotlinStats.player) {
                long seekInfo = SystemClock.elapsedRealtime();
                kotlinStats.updateStats();
            }
        }
    }
}
