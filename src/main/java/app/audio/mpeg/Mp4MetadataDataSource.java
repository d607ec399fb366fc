/*
 * Opens a media range through an upstream source and, when the request is a long-offset,
 * open-ended read whose whole response is one "moov" box, fetches that box with parallel
 * byte-range requests and serves it from memory. The initial open reads the first 8 bytes to
 * decide. If they don't qualify, those bytes are replayed from prefixBytes before reading
 * continues on the same upstream. If they qualify, the original upstream is closed and up to three
 * range readers fill a shared array within one 4 second budget. If that fails or times out, the
 * original spec is reopened for a plain read. close() may be called from another thread: it sets a
 * volatile flag that the workers poll and closes their in-flight sources.
 */
package app.audio.mpeg;

import app.dispatch.NamedThreadFactory;

import app.ui.SourceFactory;

import app.portal.SniffingDataSource;

import R.E_2;
import R.h_2;
import R.l_2;
import R.x_2;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Mp4MetadataDataSource implements h_2 {
    private static final int MAX_METADATA_PARALLELISM = 3;
    private static final long METADATA_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(4L);
    /**
     * Static, so every instance shares these three threads, and range reads from several sources
     * queue behind one another.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(MAX_METADATA_PARALLELISM, new NamedThreadFactory(13));

    public final SourceFactory upstreamFactory;
    /**
     * Listeners are kept so each upstream made later, including the ones used by the range
     * readers, gets them too.
     */
    public final ArrayList transferListeners = new ArrayList();
    /**
     * Synchronized because worker threads add and remove their sources while the owner may be
     * closing them all from another thread.
     */
    public final List activeSources = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile because close() writes it on one thread while range readers and the opening thread
     * poll it.
     */
    public volatile boolean closed;
    public h_2 currentSource;
    public byte[] metadataBytes;
    public byte[] prefixBytes;
    public int prefixReadPos;
    public int metadataReadPos;
    public android.net.Uri uri;
    public Map responseHeaders = Collections.EMPTY_MAP;

    public Mp4MetadataDataSource(SourceFactory upstreamFactory) {
        this.upstreamFactory = upstreamFactory;
    }

    /**
     * Each new upstream is cast to SniffingDataSource so every listener registered so far can be
     * attached to it.
     */
    public h_2 createUpstream() {
        h_2 source = upstreamFactory.createSource();
        for (int i = 0, n = transferListeners.size(); i < n; ++i) {
            ((SniffingDataSource) source).j((E_2) transferListeners.get(i));
        }
        return source;
    }

    /**
     * Matches only a header whose value begins with the exact start offset. For example, start
     * 2000000 accepts "bytes 2000000-2999999/3000000" but not "bytes 0-2999999/3000000", which
     * shows the server ignored the range.
     */
    public static boolean hasContentRangeAt(Map headers, long start) {
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            if (!"Content-Range".equalsIgnoreCase((String) entry.getKey())) {
                continue;
            }
            for (Object valueObject : (List) entry.getValue()) {
                String value = (String) valueObject;
                if (value.startsWith("bytes " + start + "-"))
                    return true;
            }
        }
        return false;
    }

    public void closeActiveSources() {
        // Holding the list's lock keeps workers from adding or removing sources mid-iteration.
        // Close failures are swallowed so every remaining source still gets closed, and closing
        // unblocks reads on the worker threads.
        synchronized (activeSources) {
            for (Object sourceObject : activeSources) {
                h_2 source = (h_2) sourceObject;
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void j(E_2 transferListener) {
        transferListeners.add(transferListener);
        if (currentSource != null) {
            currentSource.j(transferListener);
        }
    }

    @Override
    public long q(l_2 dataSpec) throws IOException {
        // All per-open state is reset, so a reused instance never serves data left over from an
        // earlier open.
        closed = false;
        metadataBytes = null;
        prefixBytes = null;
        metadataReadPos = 0;
        prefixReadPos = 0;
        currentSource = createUpstream();
        long length = ((SniffingDataSource) currentSource).q(dataSpec);
        uri = currentSource.y();
        responseHeaders = currentSource.s();

        long start = dataSpec.f;
        // The parallel path is used only when f and the length are each at least 1 MiB, the length
        // is at most 12 MiB, g is -1, and the server confirmed the range starts at f.
        if (start < 1048576L || length < 1048576L || length > 12582912L || dataSpec.g != -1L || !hasContentRangeAt(responseHeaders, start)) {
            return length;
        }

        byte[] header = new byte[8];
        int headerRead = 0;
        // A single read may return fewer than 8 bytes, so this loops until the header is full or
        // the stream ends.
        while (headerRead < header.length) {
            int read = currentSource.read(header, headerRead, header.length - headerRead);
            if (read < 0) {
                break;
            }
            headerRead += read;
        }
        // Kept so the bytes already taken from the upstream are replayed by read() if the normal
        // path is taken.
        prefixBytes = Arrays.copyOf(header, headerRead);
        // The first four bytes are read as a big-endian unsigned size. For example, 00 2D C6 C8
        // gives 3000008.
        long atomSize = headerRead == header.length ? (((long) header[0] & 0xff) << 24) | (((long) header[1] & 0xff) << 16) | (((long) header[2] & 0xff) << 8) | ((long) header[3] & 0xff) : 0L;
        if (headerRead != header.length
                || header[4] != 'm'
                || header[5] != 'o'
                || header[6] != 'o'
                || header[7] != 'v'
                || atomSize != length) {
            return length;
        }

        // The response is a single moov atom: fetch the rest of it in parallel byte ranges.
        byte[] metadata = new byte[(int) atomSize];
        System.arraycopy(header, 0, metadata, 0, header.length);
        // The header's source is no longer needed, since every remaining byte comes from range
        // readers writing into disjoint slices of metadata.
        currentSource.close();
        currentSource = null;
        List futures = new ArrayList();
        try {
            // For a 3000008-byte box, chunkSize is 1000000, giving ranges 8..1000008,
            // 1000008..2000008 and 2000008..3000008. The min() clamps the last end to the array
            // length.
            int chunkSize = (metadata.length - 6) / MAX_METADATA_PARALLELISM;
            for (int fetchIndex = 0; fetchIndex < MAX_METADATA_PARALLELISM; ++fetchIndex) {
                int rangeStart = 8 + fetchIndex * chunkSize;
                int rangeEnd = Math.min(metadata.length, rangeStart + chunkSize);
                if (rangeStart >= rangeEnd) {
                    break;
                }
                futures.add(executor.submit(new Mp4MetadataRangeReader(this, dataSpec, rangeStart, rangeEnd, metadata)));
            }
            // One deadline covers all the futures, so each get() waits only for what remains, at
            // least 1 ns.
            long fenceNanos = System.nanoTime() + METADATA_TIMEOUT_NANOS;
            for (Object futureObject : futures) {
                Future future = (Future) futureObject;
                future.get(Math.max(1L, fenceNanos - System.nanoTime()), TimeUnit.NANOSECONDS);
            }
            // A close() during the wait must not leave metadata behind for read() to serve.
            if (closed) {
                throw new InterruptedIOException("MP4 owner closed");
            }
            metadataBytes = metadata;
            prefixBytes = null;
            return length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("MP4 metadata interrupted");
        } catch (ExecutionException | TimeoutException e) {
            for (Object futureObject : futures) {
                Future future = (Future) futureObject;
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            closeActiveSources();
            Throwable cause = e.getCause();
            // A cause of type x_2 with d equal to 429 is rethrown instead of retried, since a
            // fallback would repeat the request.
            if (cause instanceof x_2 && ((x_2) cause).d == 429) {
                throw (IOException) cause;
            }
            if (closed) {
                throw new InterruptedIOException("MP4 owner closed");
            }
            // Fall back to a plain sequential read from the original position.
            metadataBytes = null;
            prefixBytes = null;
            // The caller gets the length from this fresh open, and reads go straight to this
            // source because both buffers are null.
            currentSource = createUpstream();
            return ((SniffingDataSource) currentSource).q(dataSpec);
        } finally {
            // This runs on every exit, so no worker keeps writing into metadata or holds an open
            // source after q() returns or throws.
            for (Object futureObject : futures) {
                Future future = (Future) futureObject;
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            closeActiveSources();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // Once close() has run, reads fail instead of returning buffered data.
        if (closed) {
            throw new InterruptedIOException("MP4 owner closed");
        }
        if (metadataBytes != null) {
            // atomSize equals the response length, so the in-memory box is the whole response and
            // its end is the end of the stream.
            if (metadataReadPos == metadataBytes.length) {
                return -1;
            }
            int read = Math.min(length, metadataBytes.length - metadataReadPos);
            System.arraycopy(metadataBytes, metadataReadPos, buffer, offset, read);
            metadataReadPos += read;
            return read;
        }
        if (prefixBytes != null && prefixReadPos < prefixBytes.length) {
            int read = Math.min(length, prefixBytes.length - prefixReadPos);
            System.arraycopy(prefixBytes, prefixReadPos, buffer, offset, read);
            prefixReadPos += read;
            return read;
        }
        // This is reached after the prefix is used up, or when no prefix was taken.
        return currentSource.read(buffer, offset, length);
    }

    @Override
    public android.net.Uri y() {
        // After the parallel path currentSource is null, so the URI and headers saved from the
        // first open are reported.
        return currentSource == null ? uri : currentSource.y();
    }

    @Override
    public Map s() {
        return currentSource == null ? responseHeaders : currentSource.s();
    }

    @Override
    public void close() throws IOException {
        // The flag is set first so that range readers polling it stop, even if their sources close
        // later.
        closed = true;
        closeActiveSources();
        metadataBytes = null;
        prefixBytes = null;
        if (currentSource != null) {
            currentSource.close();
        }
        currentSource = null;
    }
}
