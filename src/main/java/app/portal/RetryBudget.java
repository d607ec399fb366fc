/*
 * Counts the remaining request attempts against a deadline in ThreadTimer.elapsed nanoseconds.
 * Callers check isLastAttempt and call consumeAttempt before each try; consumeAttempt fails once
 * either the attempts or the time run out. peekChunk and peekAdsChunk instead fill the same count
 * and bound pair with two values read from an 8-byte buffer.
 */
package app.portal;

import app.background.net.ThreadTimer;
import app.dispatch.Logger2;
import app.dispatch.ParsableBytes;

import com.google.android.gms.internal.ads.zzagf;
import com.google.android.gms.internal.ads.zzey;

import extract.ExtractorInput;

import java.io.IOException;
import java.util.concurrent.CancellationException;

public final class RetryBudget {
    public int count;
    public long bound;

    /**
     * Defaults to a 9 second timeout and 28 attempts.
     */
    public RetryBudget() {
        this(9000L, 28);
    }

    public RetryBudget(long timeoutMs, int retries) {
        long nowNanos = ThreadTimer.elapsed();
        // The timeout is floored at 1000 ms and converted to nanoseconds, and at least one attempt
        // is allowed. For example, (500, 0) gives a bound one second ahead and a count of 1.
        this.bound = nowNanos + (Math.max(1000L, timeoutMs) * 1000 * 1000);
        this.count = Math.max(1, retries);
    }

    public boolean isLastAttempt() {
        int i = this.count;
        // True when at most one try remains, which includes a budget that is already spent.
        return i == 0 || i == 1;
    }

    public void consumeAttempt() {
        // Interruption is checked before the count changes, so cancellation takes precedence over
        // budget exhaustion.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
        int i = this.count - 1;
        this.count = i;
        // With a count of 1, the first call leaves 0 and passes; the next call goes to -1 and
        // throws. Any call made past the bound also throws.
        if (i < 0 || ThreadTimer.elapsed() >= this.bound) {
            // Thrown unchecked so the method needs no throws clause.
            throw RetryBudget.<RuntimeException>sneakyThrow(new IOException("Super attempt budget exhausted"));
        }
    }

    public RetryBudget(int i, long j) {
        // Logger2.check receives the condition that the bound is non-negative.
        Logger2.check(j >= 0L);
        this.count = i;
        this.bound = j;
    }

    /**
     * The values go in through the unchecked constructor, so no non-negative check applies here.
     */
    public static RetryBudget peekAdsChunk(zzagf zzagfVar, zzey zzeyVar) {
        zzagfVar.J(zzeyVar.a, 0, 8, false);
        zzeyVar.E(0);
        int b = zzeyVar.b();
        long a = zzeyVar.a();
        return new RetryBudget(b, a, false);
    }

    public static RetryBudget peekChunk(ExtractorInput extractorInput, ParsableBytes parsableBytes) {
        // Fills the first 8 bytes of the buffer and rewinds it so that both reads start at offset
        // 0; the values then go through the unchecked constructor.
        extractorInput.peek(parsableBytes.data, 0, 8, false);
        parsableBytes.setPosition(0);
        int h = parsableBytes.readInt();
        long l = parsableBytes.readUnsignedInt();
        return new RetryBudget(h, l, false);
    }

    // Same as (int, long) without the non-negative check.
    public RetryBudget(int i, long j, boolean unchecked) {
        this.count = i;
        this.bound = j;
    }

    /**
     * Leaves count and bound at 0, so isLastAttempt is true and the first consumeAttempt throws.
     */
    public RetryBudget(int ignored) {}

    /**
     * The cast to T is erased, so the checked exception propagates unchanged; the RuntimeException
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
