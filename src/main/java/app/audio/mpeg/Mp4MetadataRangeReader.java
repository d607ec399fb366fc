/*
 * Fetches one byte range of an MP4 box into a slice of a shared array, on the owner's executor. It
 * opens its own upstream and registers it in the owner's active list, so the owner's close can
 * interrupt it. It checks that the server honored the range, then reads until the slice is full.
 * It polls the owner's closed flag and the thread's interrupt status before each read. Its source
 * is always closed and deregistered in finally. A failure surfaces through the Future as an
 * ExecutionException.
 */
package app.audio.mpeg;

import app.portal.SniffingDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

import R.h_2;
import R.l_2;

public final class Mp4MetadataRangeReader implements Callable {
    public final Mp4MetadataDataSource owner;
    public final l_2 dataSpec;
    public final int start;
    public final int end;
    public final byte[] buffer;

    public Mp4MetadataRangeReader(Mp4MetadataDataSource owner, l_2 dataSpec, int start, int end, byte[] buffer) {
        this.owner = owner;
        this.dataSpec = dataSpec;
        this.start = start;
        this.end = end;
        this.buffer = buffer;
    }

    @Override
    public Object call() throws IOException {
        Mp4MetadataDataSource owner = this.owner;
        l_2 dataSpec = this.dataSpec;
        int start = this.start;
        int end = this.end;
        byte[] buffer = this.buffer;
        h_2 source = owner.createUpstream();
        // Registered before any blocking call, so closeActiveSources can close it while it is
        // opening or reading.
        owner.activeSources.add(source);
        try {
            if (owner.closed || Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("MP4 owner closed");
            }
            SniffingDataSource sniffing = (SniffingDataSource) source;
            // Requests end - start bytes at relative offset start via c. The header check below
            // therefore expects the server range to begin at f + start.
            long opened = sniffing.q(dataSpec.c(start, end - start));
            // A reported length that is negative, meaning unknown, is accepted. A known length
            // must match the slice exactly, or bytes from another slice would be overwritten.
            if (!Mp4MetadataDataSource.hasContentRangeAt(sniffing.upstream.s(), dataSpec.f + start)
                    || opened >= 0L && opened != end - start) {
                throw new IOException("MP4 metadata range not honored");
            }
            int next = start;
            while (next < end) {
                if (owner.closed || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("MP4 owner closed");
                }
                // Writes go only into start..end, so concurrent readers never touch the same
                // bytes.
                int read = sniffing.read(buffer, next, end - next);
                if (read < 0) {
                    throw new EOFException("Short MP4 metadata");
                }
                next += read;
            }
            return null;
        } finally {
            try {
                source.close();
            } finally {
                // Nested finally, so the source leaves the list even if close() throws.
                owner.activeSources.remove(source);
            }
        }
    }
}
