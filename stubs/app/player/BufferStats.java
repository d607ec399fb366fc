// Stand-in for Media3's DecoderCounters (androidx.media3.exoplayer.DecoderCounters), imported here as
// app.player.BufferStats.
package app.player;

public class BufferStats {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int queuedInputBufferCount;
    public int skippedInputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int droppedToKeyframeCount;
    /** Frames shown so far (same count as renderedOutputBufferCount for a video renderer). */
    public int renderedFrames;

    public synchronized void ensureUpdated() {
    }
}
