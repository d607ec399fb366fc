package com.google.android.gms.internal.ads;

/**
 * Counts rendered video frames across decoder counter objects (MainActivity.frameCounter, read
 * by StateTicker): a is the playback generation counted for, b the rendered count of the last
 * reading (-1 when none), c the frames counted so far and d the counters object last read.
 */
public final class r0_2 {
    public int a = -1;
    public int b = -1;
    public long c;
    public Object d;
}
