package app.audio.mpeg;

/**
 * One subtitle cue: shown from startMs (inclusive) to endMs (exclusive), with its text. timestamp is
 * the cue's sort key (its start), read by LongExtractor.
 */
public final class FileRecord {
    public final long startMs;
    public final long endMs;
    public final String text;
    public final long timestamp;

    public FileRecord(long startMs, long endMs, String text) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
        this.timestamp = startMs;
    }
}
