/*
 * Estimates the frame rate from the timestamps passed to a(...) and keeps its running state in the
 * shared PlaybackSnapshot, synchronized on that object. The state is reset when the activity's
 * speedGeneration or the format object changes. After 30 consistent frame intervals, a changed
 * estimate is posted to the main handler as a PlaybackSpeedUpdater.
 */
package app.ui;

import android.media.MediaFormat;

import pe.allerix.iptv.MainActivity;

// Estimates the video frame rate from rendered frame timestamps
public final class FrameRateMeter implements q0.n_2 {
    public final MainActivity activity;
    public final PlaybackSnapshot stats;
    public final U.G_2 player;
    public int lastGeneration;
    public L.q_2 lastFormat;

    public FrameRateMeter(MainActivity activity, PlaybackSnapshot stats, U.G_2 player) {
        this.activity = activity;
        this.stats = stats;
        this.player = player;
        // Starting at -1 makes the first call reset the snapshot, unless speedGeneration itself is
        // -1.
        lastGeneration = -1;
    }

    @Override
    public final void a(long timeUs, long elapsedUs, L.q_2 format, MediaFormat mediaFormat) {
        int playbackGeneration = activity.speedGeneration;
        float computedFps = -1.0F;
        if (lastGeneration != playbackGeneration || lastFormat != format) {
            PlaybackSnapshot snapshot0 = stats;
            synchronized (snapshot0) {
                snapshot0.positionUs = Long.MIN_VALUE;
                snapshot0.durationUs = 0L;
                snapshot0.index = 0;
                snapshot0.speed = 0.0D;
                snapshot0.volume = -1.0F;
            }
            lastGeneration = playbackGeneration;
            lastFormat = format;
        }

        // the format already carries a frame rate
        if (format != null && M.f.w(format.w)) {
            return;
        }

        PlaybackSnapshot snapshot0 = stats;
        synchronized (snapshot0) {
            // Inside this lock, positionUs holds the previous timestamp, durationUs the sum of the
            // intervals in the current run, index their count, speed their mean in microseconds,
            // and volume the last reported fps. Long.MIN_VALUE means there is no previous frame,
            // which gives a delta of 0.
            long lastPositionUs = snapshot0.positionUs;
            long deltaUs = lastPositionUs == Long.MIN_VALUE ? 0L : timeUs - lastPositionUs;
            snapshot0.positionUs = timeUs;

            // A gap of zero or less, or one over a second, ends the run.
            if (deltaUs <= 0L || deltaUs > 1000000L) {
                snapshot0.index = 0;
                snapshot0.durationUs = 0L;
                snapshot0.speed = 0.0D;
            } else if (snapshot0.index != 0 && Math.abs((double) deltaUs - snapshot0.speed) <= Math.max(100.0D, snapshot0.speed * 0.02D)) {
                snapshot0.durationUs += deltaUs;
                ++snapshot0.index;
                snapshot0.speed = (double) snapshot0.durationUs / (double) snapshot0.index;

                if (snapshot0.index >= 30) {
                    // For example, a mean of 40000 µs gives 25.0 fps. The value is reported only
                    // if it differs from the last reported one by at least 0.5%.
                    float estimatedFps = (float) (1000000.0D / snapshot0.speed);
                    if (snapshot0.volume <= 0.0F || Math.abs(estimatedFps - snapshot0.volume) / snapshot0.volume >= 0.005D) {
                        snapshot0.volume = estimatedFps;
                        computedFps = estimatedFps;
                    }
                }
            } else {
                snapshot0.index = 1;
                snapshot0.durationUs = deltaUs;
                snapshot0.speed = deltaUs;
            }
        }

        // computedFps stays -1 unless this call stored a new estimate.
        if (M.f.w(computedFps)) {
            final MainActivity act = activity;
            final U.G_2 pl = player;
            act.mainHandler.post(new PlaybackSpeedUpdater(this, pl, playbackGeneration, computedFps));
        }
    }
}
