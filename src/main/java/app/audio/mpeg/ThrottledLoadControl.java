/*
 * Load control that decides when to keep buffering and when to start playback, with two policies
 * chosen by the timeBased flag. Loading stops once the allocator holds the byte target from
 * computeTargetBufferBytes; below that, it follows a low/high buffer window with hysteresis. Start
 * thresholds depend on params.playing and the bufferConfig count. Under the time-based policy they
 * also depend on a per-period counter in playbackState, which raises the threshold from 2 s to 20
 * s after repeated waits within a minute. Buffered durations are divided by the playback speed,
 * floored at 0.1, before every comparison.
 */
package app.audio.mpeg;

import app.player.BaseLoadControl;
import app.player.LoadParams;

import android.os.SystemClock;

import app.source.Patterns;
import app.upstream.StallTimer;

public final class ThrottledLoadControl extends BaseLoadControl {
    public final IndexState bufferConfig;
    /**
     * A byte cap shared by both decisions: reaching it stops loading and allows playback to start.
     */
    public final int targetBufferBytes;
    public final boolean timeBasedPolicy;
    public final long playbackStartBufferUs;
    public final RenewalState playbackState;
    public final StallTimer allocator;
    /**
     * Set on the first time-based start; after that, the not-playing, low-count branch needs only
     * 100 ms buffered.
     */
    public boolean playbackStarted;
    /**
     * Kept between calls so that shouldContinueLoading can hold its previous answer while inside
     * the window.
     */
    public volatile boolean loadingEnabled;

    public ThrottledLoadControl(IndexState config, boolean timeBased, boolean lowMemory, int bufferMs) {
        this(new StallTimer(), config, timeBased, lowMemory, bufferMs);
    }

    // Lets the allocator be created before the superclass constructor receives it.
    private ThrottledLoadControl(StallTimer allocator, IndexState config, boolean timeBased, boolean lowMemory, int bufferMs) {
        super(allocator, 1000, 60000, 0, 0, ThrottledLoadControl.computeTargetBufferBytes(timeBased, lowMemory));
        this.playbackState = new RenewalState();
        // Long.MIN_VALUE marks that no wait has been counted and no request time recorded yet.
        this.playbackState.lastSequence = Long.MIN_VALUE;
        this.playbackState.lastRequestTime = Long.MIN_VALUE;
        this.bufferConfig = config;
        this.timeBasedPolicy = timeBased;
        this.allocator = allocator;
        this.targetBufferBytes = ThrottledLoadControl.computeTargetBufferBytes(timeBased, lowMemory);
        // Clamps bufferMs to 100..2000 ms and converts it to microseconds, so 50 gives 100000 and
        // 5000 gives 2000000.
        this.playbackStartBufferUs = ((long)Math.max(100, Math.min(2000, bufferMs))) * 1000;
    }

    private static int computeTargetBufferBytes(boolean timeBased, boolean lowMemory) {
        // Yields 12 MiB for low memory with the time-based policy, 16 MiB for low memory
        // otherwise, 24 MiB for the time-based policy, and 40 MiB otherwise.
        return (lowMemory ? timeBased ? 12 : 16 : timeBased ? 24 : 40) * 1048576;
    }

    @Override
    public final boolean shouldContinueLoading(LoadParams params) {
        if(this.allocator.getTotalBytesAllocated() >= this.targetBufferBytes) {
            this.loadingEnabled = false;
            return false;
        }

        // Uses lastIndex when it is non-negative, and state otherwise.
        int workerCount = this.bufferConfig.lastIndex >= 0 ? this.bufferConfig.lastIndex : this.bufferConfig.state;
        int adjustedValue = this.timeBasedPolicy ? Math.max(20, Math.min(30, workerCount)) : 0;
        // Under the time-based policy, the count clamped to 20..30 becomes seconds, so 25 gives a
        // 25 s low mark and a 28 s high mark. Otherwise the low mark is 12 s and the high mark 24
        // s. The high mark never exceeds 60 s.
        long targetLowUs = (this.timeBasedPolicy ? ((long)adjustedValue) * 1000 : 12000) * 1000;
        long highUs = Math.min(60000000, ((this.timeBasedPolicy ? 3000000 : 12000000)) + targetLowUs);
        // At speed 2.0, 10 s of buffered media counts as 5 s.
        long bufferedUs = (long)(((float)params.bufferedUs) / Math.max(0.1f, params.playbackSpeed));
        // Below the low mark loading is enabled, at or above the high mark it is disabled, and in
        // between the previous value stands.
        if(bufferedUs >= targetLowUs) {
            if(bufferedUs >= highUs) {
                this.loadingEnabled = false;
            }
        }
        else {
            this.loadingEnabled = true;
        }
        return this.loadingEnabled;
    }

    @Override
    public final boolean shouldStartPlayback(LoadParams params) {
        long targetValueUs; 
        if(this.timeBasedPolicy) {
            int workerCount = this.bufferConfig.lastIndex >= 0 ? this.bufferConfig.lastIndex : this.bufferConfig.state;
            if(params.playing) {
                RenewalState state = this.playbackState;
                Patterns mediaPeriodId = params.mediaPeriodId;
                long positionUs = params.positionUs;
                long nowMs = SystemClock.elapsedRealtime();
                // A different period resets the counter.
                if(state.source == null || !state.source.equals(mediaPeriodId)) {
                    state.source = mediaPeriodId;
                    state.hitCount = 0;
                    state.lastSequence = Long.MIN_VALUE;
                    state.lastRequestTime = Long.MIN_VALUE;
                    state.pending = false;
                }

                boolean isNewSequence;
                // A non-negative position counts once per distinct value; a negative one counts
                // only when no wait is pending.
                if(positionUs >= 0L) {
                    isNewSequence = state.lastSequence != positionUs;
                }
                else {
                    isNewSequence = !state.pending;
                }

                if(isNewSequence) {
                    // A count older than 60 s is forgotten before this wait is added.
                    if(state.lastRequestTime != Long.MIN_VALUE && nowMs - state.lastRequestTime > 60000L) {
                        state.hitCount = 0;
                    }

                    ++state.hitCount;
                    state.lastSequence = positionUs;
                    state.lastRequestTime = nowMs;
                }

                state.pending = true;
                // For example, a first wait needs 2 s buffered, while a second wait at a new
                // position within a minute needs 20 s.
                if(state.hitCount >= 2) {
                    targetValueUs = 20000000L;
                }
                else {
                    targetValueUs = 2000000L;
                }
            }
            else if(workerCount < 5) {
                // Before the first start the clamped startup buffer applies; afterwards 100 ms is
                // enough.
                targetValueUs = this.playbackStarted ? 100000 : this.playbackStartBufferUs;
            }
            else {
                targetValueUs = 2000000L;
            }
        }
        else if(params.playing) {
            targetValueUs = 3000000L;
        }
        else {
            int workerCount = this.bufferConfig.lastIndex >= 0 ? this.bufferConfig.lastIndex : this.bufferConfig.state;
            targetValueUs = workerCount >= 5 ? 800000L : 300000L;
        }

        boolean canStart = false;
        if((((long)(((float)params.bufferedUs) / Math.max(0.1f, params.playbackSpeed)))) >= targetValueUs) {
            canStart = true;
        }
        else if(this.allocator.getTotalBytesAllocated() >= this.targetBufferBytes) {
            canStart = true;
        }

        if(canStart && this.timeBasedPolicy) {
            this.playbackStarted = true;
            if(params.playing) {
                // Clearing pending lets the next wait at a negative position count as a new one.
                this.playbackState.pending = false;
            }
        }

        return canStart;
    }
}
