package app.audio.mpeg;

/**
 * Bandwidth headroom level of the playing stream (0 ample, 5 tight, 15 short), set by
 * DispatchAdapter's bandwidth samples: a higher level applies at once, a lower one after
 * lowerCount reaches 5 samples in a row.
 */
public final class BitrateMonitor {
    public int level;
    public int lowerCount;
}
