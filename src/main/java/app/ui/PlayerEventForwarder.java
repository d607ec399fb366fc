/*
 * Receives video callbacks for one player and acts only while that player is still
 * activity.player, so events from a replaced player are ignored. The format and decoder callback
 * updates the frame-rate fields and the video info. b stores a new counters object and zeroes the
 * frame tallies, while l stores it and refreshes the stats. h records the latest dropped-frame
 * count, and i counts events.
 */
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
        {
            // Requiring frames > 0 keeps the division on the next lines from dividing by zero.
            if (player == activity.player && frames > 0) {
                activity.lastDropElapsedMs = elapsedMs;
                activity.lastDropCount = frames;
                {
                    if (elapsedMs / (long) frames < -8000L) activity.getClass();
                }
            }
        }
    }

    @Override
    public final void j(app.player.events.EventTime e, L.q_2 format) {
        {
            if (player == activity.player && format != null) {
                activity.onVideoFormatChanged();
            }
        }
    }

    @Override
    public final void e() {
        if (player == activity.player) {
            {
                long currentElapsedRealTimeTemp = SystemClock.elapsedRealtime();

            }
        }
    }

    @Override
    public final void b(app.player.events.EventTime e, U.f bufferingStats) {
        {
            if (player != activity.player) return;
            activity.videoCounters = bufferingStats;
            // A new counters object from b restarts all seven frame tallies at zero, whereas l
            // keeps them.
            activity.skippedFrames = 0;
            activity.droppedFrames = 0;
            activity.renderedFrames = 0;
            activity.frameDropStreak = 0;
            activity.lastSkipped = 0;
            activity.lastDropped = 0;
            activity.lastRendered = 0;
        }
    }

    @Override
    public final void a(String sessionId) {
        if (player == activity.player) {
            {
                // A null session id becomes "unknown" before the lowercase checks.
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
        {
            if (player != activity.player) return;
            // Counts every event from the current player into a long kept on the activity.
            activity.videoEventCount = activity.videoEventCount + 1L;
            long seekCount = activity.videoEventCount;
        }
    }

    @Override
    public final void d(L.q_2 playbackTrackFormat, U.g_2 decoderInfo) {
        if (player == activity.player && playbackTrackFormat != null) {
            {
                // Only positive rates are stored and matched. A zero or unknown rate leaves the
                // previous values, but updateVideoInfo and inspectFormat still run.
                if (playbackTrackFormat.w > 0.0F) {
                    activity.videoFrameRate = playbackTrackFormat.w;
                    activity.displayFrameRate = activity.normalizeFrameRate(playbackTrackFormat.w);
                    MainActivity.matchFrameRate(activity, playbackTrackFormat.w);
                }

                {
                    if (decoderInfo != null) {
                        String str = String.valueOf(decoderInfo.d);
                    }
                    float safeFrameRate = activity.displayFrameRate;
                    activity.updateVideoInfo();
                    MainActivity.inspectFormat(playbackTrackFormat);
                }
            }
        }
    }

    @Override
    public final void l(app.player.events.EventTime eventTime, U.f bufferingStats) {
        {
            if (player != activity.player) return;
            activity.videoCounters = bufferingStats;
            // Unlike b, this keeps the existing tallies and only refreshes the stats.
            activity.updateStats();
        }
    }

    @Override
    public final void k(app.player.events.EventTime eventTime) {
        {
            if (player == activity.player) {
                long seekInfo = SystemClock.elapsedRealtime();
                activity.updateStats();
            }
        }
    }
}
