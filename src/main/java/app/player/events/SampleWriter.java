/*
 * Serves as a frame-count event for listeners and as the consumer that writes decoded cues into a
 * track. Through accept, each cue batch is encoded to bytes, copied into the output's buffer and
 * committed as one sample, timed from the batch start and the output's stored offset. Through
 * invoke, kind 0 reports dropped frames and other kinds report skipped frames.
 */
package app.player.events;

import O.u_2;

import j3.E_2;

import s0.F_2;

public final class SampleWriter implements O.k_2, O.f {

    public final Object eventTime;
    public final int flags;
    public final long offsetUs;
    public final int kind;

    /**
     * Always kind 0, and the last argument is not stored.
     */
    public SampleWriter(EventTime eventTime, int i, long j, long l) {
        this.kind = 0;
        this.eventTime = eventTime;
        this.flags = i;
        this.offsetUs = j;
    }
    public SampleWriter(Object obj, long j, int i, int kind) {
        this.kind = kind;
        this.eventTime = obj;
        this.offsetUs = j;
        this.flags = i;
    }

    @Override
    public void accept(Object obj) {
        P0.a_2 cues = (P0.a_2) obj;
        P0.p_2 output = (P0.p_2) this.eventTime;
        O.b_2.k(output.h);
        E_2 cueList = cues.a;
        // Encodes the cue list and its c field into one byte array, which becomes the whole
        // sample.
        byte[] bytes = B3.d_2.g(cues.c, cueList);
        u_2 buffer = output.c;
        buffer.getClass();
        buffer.E(bytes.length, bytes);
        int length = bytes.length;
        F_2 trackOutput = output.a;
        trackOutput.b(buffer, length, 0);
        long startTime = cues.b;
        long timeUs = this.offsetUs;
        // For this start value the stored offset is used as is, and the check requires output.h.s
        // to be Long.MAX_VALUE.
        if (startTime == -9223372036854775807L) {
            O.b_2.j(output.h.s == Long.MAX_VALUE);
        } else {
            long s = output.h.s;
            // With no h.s set, the start is added to the offset; otherwise h.s replaces it. For
            // example, a start of 1,000,000 with h.s at 500,000 gives 1,500,000.
            if (s == Long.MAX_VALUE) {
                timeUs += startTime;
            } else {
                timeUs = startTime + s;
            }
        }
        // Bit 0 is set on every sample in addition to the stored flags.
        output.a.a(timeUs, this.flags | 1, bytes.length, 0, null);

    }

    @Override
    public void invoke(Object obj) {
        switch (kind) {
            case 0 -> ((PlayerEventListener) obj).onDroppedFrames(flags, this.offsetUs, ((EventTime) eventTime));
            default -> ((PlayerEventListener) obj).onSkippedFrames(flags, this.offsetUs, ((EventTime) eventTime));
        }
    }

}
