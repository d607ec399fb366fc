/*
 * Wraps an upstream source and, for reads that start at offset 0, reads it in 188-byte packets
 * checked by a TsSegmentWriter before handing them on. A socket timeout while filling a packet may
 * be retried once. A connection error may trigger a reopen of the same spec, but only when the
 * SessionFlags state allows it and at most once per 15 seconds. After a reopen, packets the
 * checker rejects are dropped. While m_facades is non-empty, more than 2 MiB of dropped data or
 * passing a 4 second deadline fails the read. A framing error outside that recovery window turns
 * packet handling off and passes data through unchanged.
 */
package app.audio.mpeg;

import R.E_2;
import R.h_2;
import R.l_2;
import R.v_2;

import diagnostics.DiagnosticsLogger;

import android.net.Uri;
import android.os.SystemClock;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import portal.TsSegmentWriter;

public final class TsResilientDataSource implements h_2 {
    private static final int RECONNECT_COOLDOWN_MS = 15_000;
    private static final int RECONNECT_DAMPENING_MS = 4_000;
    private static final int TS_PACKET_SIZE = 188;

    public final h_2 upstream;
    public final SessionFlags reserveState;
    public final DiagnosticsLogger logger;
    public final byte[] packetBuffer = new byte[TS_PACKET_SIZE];
    /**
     * Cleared after a short final packet or a framing error, and from then on reads pass straight
     * to upstream.
     */
    public boolean tsFramingActive = true;
    public TsSegmentWriter continuityChecker = new TsSegmentWriter(7);
    public l_2 dataSpec;
    public int bufferedBytes;
    public long lastReconnectTimeMs;
    public int bufferOffset;
    /**
     * Non-zero only while recovering from a reconnect. It decides whether a framing error is
     * tolerated or fatal.
     */
    public long retryDeadlineMs;
    /**
     * Counts bytes dropped since the last reconnect, checked against the 2 MiB limit.
     */
    public int continuationBytes;

    public TsResilientDataSource(h_2 upstream, SessionFlags reserveState, DiagnosticsLogger logger) {
        this.upstream = upstream;
        this.reserveState = reserveState;
        this.logger = logger;
    }

    @Override
    public void j(E_2 transferListener) {
        upstream.j(transferListener);
    }

    @Override
    public long q(l_2 dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        // Packets are checked only from the stream start. A read at any other offset passes
        // straight through.
        tsFramingActive = dataSpec.f == 0L;
        bufferedBytes = 0;
        bufferOffset = 0;
        continuationBytes = 0;
        lastReconnectTimeMs = 0L;
        retryDeadlineMs = 0L;
        // A fresh checker per open, so counters from a previous stream never affect this one.
        continuityChecker = new TsSegmentWriter(7);
        return upstream.q(dataSpec);
    }

    @Override
    public Uri y() {
        return upstream.y();
    }

    @Override
    public Map s() {
        return upstream.s();
    }

    @Override
    public int read(byte[] out, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (true) {
            if (bufferedBytes == 0) {
                if (!tsFramingActive) {
                    return upstream.read(out, offset, length);
                }
                int filled = 0;
                int attempts = 0;
                try {
                    // Only complete packets go to the checker, so reads loop until 188 bytes are
                    // filled or the stream ends.
                    while (filled < 188) {
                        try {
                            int read = upstream.read(packetBuffer, filled, 188 - filled);
                            if (read == -1) {
                                if (filled == 0) {
                                    return -1;
                                }
                                break;
                            }
                            filled += read;
                        } catch (IOException e) {
                            IOException ioe = e;
                            // Bytes already in packetBuffer are kept on retry, since filled is
                            // unchanged. The attempts counter allows one retry per packet.
                            if (isTimeout(ioe)
                                    && reserveState.ready
                                    && reserveState.ended
                                    && reserveState.positionUs > 14_000L
                                    && attempts < 1
                                    && !Thread.currentThread().isInterrupted()) {
                                attempts++;
                                continue;
                            }
                            throw ioe;
                        }
                    }
                } catch (IOException e) {
                    long now = SystemClock.elapsedRealtime();
                    String skipReason;
                    // The checks run in order and the first failure keeps the original error. A
                    // reconnect happens only for a connection error, with ready and ended set,
                    // positionUs at least 3000, known continuity counters, no interrupt, and 15 s
                    // since any previous reconnect.
                    if (!isConnectionError(e)) {
                        skipReason = "non-connection-error";
                    } else if (!reserveState.ready) {
                        skipReason = "session-inactive";
                    } else if (!reserveState.ended) {
                        skipReason = "reserve-not-established";
                    } else if (reserveState.positionUs < 3000L) {
                        skipReason = "reserve-too-low";
                    } else if (continuityChecker.initialized
                            && !((HashMap) continuityChecker.continuityCounters).isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            skipReason = "thread-interrupted";
                        } else if (lastReconnectTimeMs != 0L && now - lastReconnectTimeMs < RECONNECT_COOLDOWN_MS) {
                            skipReason = "cooldown";
                        } else {
                            skipReason = null;
                        }
                    } else {
                        skipReason = "continuity-unknown";
                    }
                    if (skipReason != null) {
                        throw e;
                    }
                    // Reopen the upstream and drop packets until the known streams line up again.
                    lastReconnectTimeMs = now;
                    upstream.close();
                    // The same spec is reopened, so the stream restarts from offset 0 and the
                    // partial packet in packetBuffer is discarded.
                    upstream.q(dataSpec);
                    HashSet pending = (HashSet) continuityChecker.m_facades;
                    pending.clear();
                    // Every stream known before the drop is marked pending. While any remain
                    // pending, rejected packets are dropped under the deadline and byte limit.
                    pending.addAll(((HashMap) continuityChecker.continuityCounters).keySet());
                    ((HashMap) continuityChecker.resumeCounters).clear();
                    retryDeadlineMs = now + RECONNECT_DAMPENING_MS;
                    continuationBytes = 0;
                    continue;
                }
                // Reached only on end of stream with a partial packet. The bytes are then
                // delivered by the buffered branch on the next loop pass.
                if (filled < 188) {
                    // A short packet at the end of the stream is passed on unchecked.
                    tsFramingActive = false;
                    bufferedBytes = filled;
                    bufferOffset = 0;
                    continue;
                }
            } else {
                // A caller buffer smaller than 188 bytes gets the packet over several calls.
                int available = Math.min(length, bufferedBytes);
                System.arraycopy(packetBuffer, bufferOffset, out, offset, available);
                bufferOffset += available;
                bufferedBytes -= available;
                return available;
            }
            try {
                // A true result delivers the packet. False drops it and adds it to the
                // dropped-byte count.
                if (continuityChecker.readTsPacket(packetBuffer)) {
                    bufferedBytes = 188;
                    bufferOffset = 0;
                } else {
                    continuationBytes += 188;
                    if (!((HashSet) continuityChecker.m_facades).isEmpty()
                            && (continuationBytes > 2097152 || SystemClock.elapsedRealtime() > retryDeadlineMs)) {
                        throw new IOException("TS continuation unavailable");
                    }
                    if (((HashSet) continuityChecker.m_facades).isEmpty()) {
                        logger.getClass();
                        // Zero marks recovery as over, so a later framing error falls back to
                        // pass-through instead of failing.
                        retryDeadlineMs = 0L;
                    }
                }
            } catch (IllegalArgumentException e) {
                IllegalArgumentException framing = e;
                // Outside recovery the offending packet is still delivered and checking stops for
                // this open. During recovery the error fails the read.
                if (retryDeadlineMs == 0L) {
                    tsFramingActive = false;
                    bufferedBytes = 188;
                    bufferOffset = 0;
                } else {
                    logger.getClass();
                    throw new IOException("TS continuity rejected", framing);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    private static boolean isTimeout(IOException error) {
        // Walks the whole cause chain, so a wrapped socket timeout still counts.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectionError(IOException error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof SocketTimeoutException || cause instanceof SocketException || cause instanceof EOFException
                    || cause instanceof v_2 && ((v_2) cause).c == 2) {
                return true;
            }
        }
        return false;
    }

}
