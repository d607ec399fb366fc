// Stand-in for Media3's ProgressiveMediaPeriod with its SampleQueues, and for HlsMediaPeriod; k0.q_2's sources make
// it. It reads the item through a data source of the app's DataSource.Factory, a chunk each time the player calls
// continueLoading (as the app's load control allows), through the first extractor of the app's extractors factory
// that sniffs the input (none: the bytes are read and dropped). Samples wait in one queue per track, which is the
// track's sample stream. An HLS item is read as its media playlist's segments one after another; a live playlist is
// fetched again when they run out. The duration is known from the timestamps at a VOD TS file's two ends when its
// length is known (else once it is read to its end), and from the segment durations of an HLS VOD playlist. Each
// transfer's bytes and time go to the bandwidth meter.
package k0;

import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import extractor.TsExtractor;

public final class ProgressiveMediaPeriod implements app.source.MediaPeriod, extractor.TrackOutput,
        app.extractor.ExtractorInput {
    public final R.g_2 factory;
    public final Uri uri;
    public final Object extractorsFactory;
    public final app.upstream.StallTimer allocator;
    public final List<SampleQueue> queues = new CopyOnWriteArrayList<>();
    public volatile long durationUs = app.player.Player.TIME_UNSET;
    public volatile boolean loadingFinished;
    public volatile IOException error;
    public volatile app.hls.MediaPlaylist playlist;
    public session.SessionState bandwidthMeter;
    public Object transferListener;
    private app.source.PeriodCallback callback;
    private boolean tracksEnded;
    private boolean prepared;
    private boolean opened;
    private R.h_2 source;
    private extractor.MediaTrack extractor;
    private boolean sniffed;
    private long position;
    private byte[] peek = new byte[256];
    private int peekLength;
    private int peekPosition;
    private final ArrayDeque<String> segments = new ArrayDeque<>();
    private long nextSequence = -1;
    private long playlistLoadedMs;
    private long transferBytes;
    private long transferMs;

    public ProgressiveMediaPeriod(R.g_2 factory, Uri uri, Object extractorsFactory, app.upstream.StallTimer allocator) {
        this.factory = factory;
        this.uri = uri;
        this.extractorsFactory = extractorsFactory;
        this.allocator = allocator;
    }

    private boolean isHls() {
        String path = uri.getLastPathSegment();
        return path != null && (path.endsWith(".m3u8") || path.endsWith(".m3u"));
    }

    // ---- MediaPeriod

    @Override
    public void prepare(app.source.PeriodCallback callback, long positionUs) {
        // Only keeps the callback, so nothing loads until the first continueLoading call; Media3's
        // period starts its loader as soon as prepare is called.
        this.callback = callback;
    }

    /**
     * Never throws in this stub, unlike Media3, which rethrows a load error here and fails when
     * loading ended before the period was prepared.
     */
    @Override
    public void maybeThrowPrepareError() {
    }

    @Override
    public app.source.TrackGroups getTrackGroups() {
        media.TrackGroup[] groups = new media.TrackGroup[queues.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new L.Y_2(queues.get(i).id, queues.get(i).format);
        }
        return new app.source.TrackGroups(groups);
    }

    /** Gives each selection the stream of its group's track; streams of unselected tracks go. */
    @Override
    public long selectTracks(app.selection.TrackSampleSource[] selections, boolean[] mayRetainStreamFlags,
                             app.source.SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            SampleQueue queue = null;
            for (SampleQueue q : queues) {
                if (selections[i] != null && q.id.equals(selections[i].getTrackGroup().id)) {
                    queue = q;
                }
            }
            streamResetFlags[i] = streams[i] != queue;
            streams[i] = queue;
        }
        return positionUs;
    }

    /**
     * Keeps every queued sample in this stub, so samples leave only when read or skipped; Media3
     * discards the samples before positionUs from each queue.
     */
    @Override
    public void discardBuffer(long positionUs) {
    }

    @Override
    public long readDiscontinuity() {
        return app.player.Player.TIME_UNSET;
    }

    @Override
    public long seekToUs(long positionUs) {
        // Moves nothing in this stub, so the queues and the load go on from where they are; Media3
        // seeks within its queues or restarts loading at the seek map's position.
        return positionUs;
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, app.player.SeekParameters seekParameters) {
        // The seek parameters are ignored here, unlike Media3, which moves the position to a
        // nearby sync point taken from the seek map.
        return positionUs;
    }

    /** The end of the queued samples (the least over the tracks); Long.MIN_VALUE once all is loaded. */
    @Override
    public long getBufferedPositionUs() {
        if (loadingFinished) {
            return Long.MIN_VALUE;
        }
        long buffered = Long.MAX_VALUE;
        for (SampleQueue q : queues) {
            buffered = Math.min(buffered, q.largestTimeUs);
        }
        return buffered == Long.MAX_VALUE ? 0 : Math.max(0, buffered);
    }

    @Override
    public long getNextLoadPositionUs() {
        return loadingFinished ? Long.MIN_VALUE : getBufferedPositionUs();
    }

    @Override
    public boolean isLoading() {
        return source != null;
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
    }

    /** Reads one chunk (up to 50 ms or 1024 packets); false when nothing could be loaded. */
    @Override
    public boolean continueLoading(app.player.LoadingInfo loadingInfo) {
        // Reads on the calling thread, for up to 50 ms a call, unlike Media3, which hands the load
        // to a Loader on its own thread and returns at once.
        if (loadingFinished || error != null) {
            return false;
        }
        long started = SystemClock.elapsedRealtime();
        long before = position;
        try {
            if (source == null && !openNext()) {
                return false;
            }
            app.format.PositionHolder holder = new app.format.PositionHolder();
            for (int i = 0; i < 1024 && SystemClock.elapsedRealtime() - started < 50; i++) {
                if (!sniffed) {
                    sniffed = true;
                    chooseExtractor();
                }
                int result = extractor != null ? extractor.read(this, holder) : skip(188);
                if (result == -1) {
                    closeSource();
                    if (playlist == null) {
                        loadingFinished = true;
                        long end = -1;
                        for (SampleQueue q : queues) {
                            end = Math.max(end, q.largestTimeUs);
                        }
                        durationUs = end > 0 ? end : durationUs;
                    }
                    break;
                }
            }
        } catch (IOException e) {
            error = e;
            closeSource();
        }
        transfer(position - before, SystemClock.elapsedRealtime() - started, source == null);
        if (!prepared && callback != null && (tracksEnded && formatsKnown() || extractor == null && sniffed
                || loadingFinished)) {
            prepared = true;
            callback.onPrepared(this);
        }
        return true;
    }

    /** Each track's format is final once its first sample is in (an extractor may refine it from the sample). */
    private boolean formatsKnown() {
        for (SampleQueue q : queues) {
            if (q.largestTimeUs < 0) {
                return false;
            }
        }
        return true;
    }

    /** Counts bytes moved; the meter gets a sample of 64 KiB or more, or at the end of a transfer. */
    private void transfer(long bytes, long elapsedMs, boolean ended) {
        transferBytes += bytes;
        transferMs += elapsedMs;
        if (bandwidthMeter != null && transferBytes > 0 && (transferBytes >= 65536 || ended)) {
            bandwidthMeter.onTransfer(transferBytes, Math.max(1, transferMs));
            transferBytes = 0;
            transferMs = 0;
        }
    }

    private void chooseExtractor() throws IOException {
        if (extractorsFactory instanceof extractor.MediaSourceListener) {
            for (extractor.MediaTrack e : ((extractor.MediaSourceListener) extractorsFactory)
                    .createTracksFor(uri, source.s() == null ? Collections.emptyMap() : source.s())) {
                if (extractor == null && e.sniff(this)) {
                    extractor = e;
                    extractor.init(this);
                }
                resetPeekPosition();
            }
        }
    }

    /** Opens the item, or the next HLS segment; false when there is nothing to open yet. */
    private boolean openNext() throws IOException {
        if (!isHls()) {
            if (opened) {
                loadingFinished = true;
                return false;
            }
            opened = true;
            long length = open(uri);
            if (length > 0) {
                readDuration(length);
            }
            return true;
        }
        if (segments.isEmpty() && (playlist == null || !playlist.hasEndTag)
                && SystemClock.elapsedRealtime() - playlistLoadedMs > 2000) {
            loadPlaylist();
        }
        if (segments.isEmpty()) {
            loadingFinished = playlist != null && playlist.hasEndTag;
            return false;
        }
        open(Uri.parse(segments.poll()));
        return true;
    }

    private void loadPlaylist() throws IOException {
        app.hls.HlsPlaylist list = fetch(playlist == null ? uri : Uri.parse(playlist.url));
        if (list instanceof app.hls.MasterPlaylist) {
            list = fetch(((app.hls.MasterPlaylist) list).variants.get(0).url);
        }
        app.hls.MediaPlaylist media = (app.hls.MediaPlaylist) list;
        long total = 0;
        for (int i = 0; i < media.segments.size(); i++) {
            app.hls.Segment segment = (app.hls.Segment) media.segments.get(i);
            if (media.mediaSequence + i > nextSequence) {
                segments.add(segment.url);
                nextSequence = media.mediaSequence + i;
            }
            total += segment.durationUs;
        }
        if (media.hasEndTag) {
            durationUs = total;
        }
        playlistLoadedMs = SystemClock.elapsedRealtime();
        playlist = media;
    }

    private app.hls.HlsPlaylist fetch(Uri at) throws IOException {
        open(at);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = read(buffer, 0, buffer.length)) != -1; ) {
            text.write(buffer, 0, n);
        }
        Uri read = source.y() == null ? at : source.y();
        closeSource();
        return new app.hls.PlaylistParser().parse(read, new java.io.ByteArrayInputStream(text.toByteArray()));
    }

    /** Opens at through a new data source of the app's factory; its length, -1 when unknown. */
    private long open(Uri at) throws IOException {
        source = factory.D();
        if (transferListener instanceof R.E_2) {
            source.j((R.E_2) transferListener);
        }
        peekLength = 0;
        peekPosition = 0;
        return source.q(new app.datasource.RequestSpec(at, 0, 1, null, Collections.<String, String>emptyMap(), 0, -1,
                null, 0));
    }

    /**
     * A TS file of known length tells its duration before it is loaded, as Media3's TsDurationReader finds it: the
     * last timestamp in its last 600 packets less the first in its first 600.
     */
    private void readDuration(long length) throws IOException {
        long first = pts(0, Math.min(length, 112800), false);
        long last = pts(Math.max(0, length - 112800) / 188 * 188, -1, true);
        if (first >= 0 && last > first) {
            durationUs = (last - first) * 100 / 9;
        }
    }

    /** The first (or last) PES timestamp of the TS packets at position, -1 when there is none. */
    private long pts(long position, long length, boolean last) throws IOException {
        R.h_2 part = factory.D();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            part.q(new app.datasource.RequestSpec(uri, 0, 1, null, Collections.<String, String>emptyMap(), position,
                    length, null, 0));
            byte[] buffer = new byte[16384];
            for (int n; (n = part.read(buffer, 0, buffer.length)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            part.close();
        }
        byte[] b = bytes.toByteArray();
        long found = -1;
        for (int i = 0; i + 188 <= b.length; i += 188) {
            int p = i + 4 + ((b[i + 3] & 0x20) != 0 ? 1 + (b[i + 4] & 0xFF) : 0);
            long pts = b[i] == 0x47 && (b[i + 1] & 0x40) != 0 ? TsExtractor.pts(b, p, i + 188) : -1;
            if (pts >= 0) {
                found = pts;
                if (!last) {
                    return found;
                }
            }
        }
        return found;
    }

    private void closeSource() {
        R.h_2 s = source;
        source = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing a finished transfer
            }
        }
    }

    public void release() {
        closeSource();
        for (SampleQueue q : queues) {
            q.clear();
        }
    }

    // ---- ExtractorOutput: one queue a track

    @Override
    public app.extractor.SampleWriter track(int id, int type) {
        // A repeated id gets a second queue in this stub, while Media3 hands back the existing
        // queue for a track id it has already seen.
        SampleQueue queue = new SampleQueue(type + "/" + id);
        queues.add(queue);
        return queue;
    }

    @Override
    public void endTracks() {
        tracksEnded = true;
    }

    /**
     * The seek map is dropped here; Media3 keeps it for seeking and takes the duration from it.
     */
    @Override
    public void seekMap(extractor.SeekInfo seekMap) {
    }

    // ---- ExtractorInput over the open data source

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (peekLength > 0) {
            int n = Math.min(length, peekLength);
            System.arraycopy(peek, 0, buffer, offset, n);
            System.arraycopy(peek, n, peek, 0, peekLength - n);
            peekLength -= n;
            peekPosition = Math.max(0, peekPosition - n);
            position += n;
            return n;
        }
        int n = source.read(buffer, offset, length);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        for (int done = 0; done < length; ) {
            int n = read(target, offset + done, length - done);
            if (n == -1) {
                if (done == 0 && allowEndOfInput) {
                    return false;
                }
                throw new EOFException();
            }
            done += n;
        }
        return true;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        if (peek.length < peekPosition + length) {
            peek = java.util.Arrays.copyOf(peek, peekPosition + length);
        }
        while (peekLength < peekPosition + length) {
            int n = source.read(peek, peekLength, peekPosition + length - peekLength);
            if (n == -1) {
                if (allowEndOfInput) {
                    return false;
                }
                throw new EOFException();
            }
            peekLength += n;
        }
        System.arraycopy(peek, peekPosition, target, offset, length);
        peekPosition += length;
        return true;
    }

    @Override
    public int skip(int length) throws IOException {
        int n = read(new byte[length], 0, length);
        return n == -1 ? -1 : 0;
    }

    @Override
    public void resetPeekPosition() {
        peekPosition = 0;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        // Always unknown in this stub, even when open returned a length, unlike Media3's extractor
        // input, which reports the stream's length when it is known.
        return -1;
    }

    /** One track's samples, written by the extractor and read by the renderer (SampleQueue and its stream). */
    public final class SampleQueue implements app.extractor.SampleWriter, app.source.SampleStream {
        public final String id;
        public volatile app.format.TrackFormat format;
        public volatile long largestTimeUs = -1;
        private final ArrayDeque<Object[]> samples = new ArrayDeque<>();
        private final ArrayList<byte[]> chunks = new ArrayList<>();
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private long queuedBytes;
        private app.format.TrackFormat readFormat;

        SampleQueue(String id) {
            this.id = id;
        }

        @Override
        public void format(app.format.TrackFormat format) {
            this.format = format;
        }

        @Override
        public int sampleDataFromInput(app.format.DataInput input, int length, boolean allowEndOfInput)
                throws IOException {
            byte[] b = new byte[length];
            int n = input.read(b, 0, length);
            if (n > 0) {
                pending.write(b, 0, n);
            }
            return n;
        }

        @Override
        public void sampleData(app.dispatch.ParsableBytes data, int length, int flags) {
            pending.write(data.data, data.position, length);
            data.position += length;
        }

        /**
         * cryptoData is ignored here, and any bytes after the sample (offset) are dropped with the
         * rest of pending; Media3's sample queue stores the crypto data and keeps those bytes for
         * the next sample.
         */
        @Override
        public synchronized void sampleMetadata(long timeUs, int flags, int size, int offset,
                                                app.extractor.SampleCrypto cryptoData) {
            byte[] all = pending.toByteArray();
            pending.reset();
            int end = all.length - offset;
            samples.add(new Object[] {java.util.Arrays.copyOfRange(all, Math.max(0, end - size), end), timeUs, flags,
                    format});
            largestTimeUs = Math.max(largestTimeUs, timeUs);
            account(size);
        }

        private void account(long bytes) {
            queuedBytes += bytes;
            int size = allocator.getIndividualAllocationLength();
            while ((long) chunks.size() * size < queuedBytes) {
                chunks.add(allocator.allocate());
            }
            while (!chunks.isEmpty() && (long) (chunks.size() - 1) * size >= queuedBytes) {
                allocator.release(chunks.remove(chunks.size() - 1));
            }
        }

        synchronized void clear() {
            samples.clear();
            account(-queuedBytes);
        }

        @Override
        public synchronized boolean isReady() {
            return !samples.isEmpty() || loadingFinished;
        }

        @Override
        public void maybeThrowError() {
            // Wraps the load error in an unchecked IllegalStateException, while Media3's stream
            // rethrows the IOException itself.
            if (error != null) {
                throw new IllegalStateException(error);
            }
        }

        /** -5 with the format when it changes (or is asked for), -4 with the next sample or the end, -3 when none. */
        @Override
        public synchronized int readData(app.format.FormatHolder formatHolder, app.decoder.DecoderInputBuffer buffer,
                                         int readFlags) {
            Object[] next = samples.peek();
            app.format.TrackFormat nextFormat = next == null ? format : (app.format.TrackFormat) next[3];
            if (nextFormat != null && ((readFlags & 2) != 0 || nextFormat != readFormat)) {
                formatHolder.format = nextFormat;
                readFormat = nextFormat;
                return -5;
            }
            if (next == null) {
                if (!loadingFinished) {
                    return -3;
                }
                buffer.flags = 4;
                return -4;
            }
            // The sample is always taken off the queue, whatever readFlags ask, unlike Media3,
            // which leaves it queued when asked only to peek.
            samples.poll();
            byte[] data = (byte[]) next[0];
            buffer.ensureSpaceForWrite(data.length);
            buffer.data.put(data);
            buffer.timeUs = (Long) next[1];
            buffer.flags = (Integer) next[2];
            account(-data.length);
            return -4;
        }

        @Override
        public synchronized int skipData(long positionUs) {
            int skipped = 0;
            while (!samples.isEmpty() && (Long) samples.peek()[1] < positionUs) {
                account(-((byte[]) samples.poll()[0]).length);
                skipped++;
            }
            return skipped;
        }
    }
}
