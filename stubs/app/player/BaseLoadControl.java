// Stand-in for Media3's DefaultLoadControl (androidx.media3.exoplayer.DefaultLoadControl), imported here as
// app.player.BaseLoadControl: keeps loading below the maximum buffer and the byte target, starts playback once the
// start buffer is reached.
package app.player;

public class BaseLoadControl {
    public final app.upstream.StallTimer baseAllocator;
    public final long minBufferUs;
    public final long maxBufferUs;
    public final long bufferForPlaybackUs;
    public final long bufferForPlaybackAfterRebufferUs;
    public final int targetBufferBytes;

    public BaseLoadControl(app.upstream.StallTimer allocator, int minBufferMs, int maxBufferMs,
                           int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes) {
        this.baseAllocator = allocator;
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.targetBufferBytes = targetBufferBytes;
    }

    public app.upstream.StallTimer getAllocator() {
        return baseAllocator;
    }

    /**
     * Unlike DefaultLoadControl, minBufferUs is ignored: loading goes on whenever the buffer is
     * under maxBufferUs and below the byte target, without waiting to fall under the minimum.
     */
    public boolean shouldContinueLoading(LoadParams params) {
        if (baseAllocator.getTotalBytesAllocated() >= targetBufferBytes) {
            return false;
        }
        return params.bufferedUs < maxBufferUs;
    }

    public boolean shouldStartPlayback(LoadParams params) {
        long needed = params.playing ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        return needed <= 0 || params.bufferedUs >= needed
                || baseAllocator.getTotalBytesAllocated() >= targetBufferBytes;
    }

    public void onPrepared() {
        baseAllocator.reset();
    }

    public void onStopped() {
        baseAllocator.reset();
    }

    public void onReleased() {
        baseAllocator.reset();
    }
}
