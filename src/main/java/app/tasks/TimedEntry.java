/*
 * Pairs playback parameters with the start and end times they cover, plus a mutable position
 * field.
 */
package app.tasks;

import app.playback.PlaybackParameters;

public final class TimedEntry {
    public final long endMs;
    public long position;
    public final PlaybackParameters source;
    public final long startMs;

    public TimedEntry(PlaybackParameters source, long startMs, long endMs) {
        this.source = source;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
