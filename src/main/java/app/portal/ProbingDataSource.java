package app.portal;

import app.playback.ProbeCallback;

import app.stream.PlayerHttpException;
import app.stream.Request;
import app.stream.Result;
import app.stream.StreamSpec;
import app.stream.TransferException;
import app.stream.TransferObserver;

import app.ui.ProviderState;
import app.util.CommonUtils;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pe.allerix.iptv.MainActivity;

/**
 * On open, reads ahead up to 768 bytes of the probe URL to check that it is playable media. Those
 * bytes are then replayed from probeBuffer before reading continues from upstream.
 */
public final class ProbingDataSource implements Result {
    public final ProbeCallback listener;
    public final Request upstream;
    public final String url;
    public final byte[] probeBuffer = new byte[768];
    public int readIndex;
    public int bufferedBytes;

    public ProbingDataSource(Request upstream, String url, ProbeCallback listener) {
        this.upstream = upstream;
        this.url = url;
        this.listener = listener;
    }

    @Override // app.stream.Result
    public final void close() {
        this.readIndex = 0;
        this.bufferedBytes = 0;
        this.upstream.close();
    }

    @Override // app.stream.Result
    public final void addObserver(TransferObserver observer) {
        this.upstream.addObserver(observer);
    }

    @Override // app.stream.Result
    public final long open(StreamSpec spec) throws IOException {
        this.readIndex = 0;
        this.bufferedBytes = 0;
        // Only url opened from position 0 is probed. Before upstream is contacted, the open fails
        // if the channel or source has changed or this candidate already failed.
        boolean isProbe = spec.position == 0 && this.url.equals(spec.uri.toString());
        if (isProbe) {
            ProbeCallback callback = this.listener;
            if (((ProviderState) callback.state).lease.channelIndex != ((MainActivity) callback.owner).activeChannelIndex || !((ProviderState) callback.state).lease.sourceId.equals(((MainActivity) callback.owner).activeSourceId()) || ((MainActivity) callback.owner).failedCandidates.containsKey((String) callback.key)) {
                throw new IOException("GGSTREAM FAILED_CANDIDATE");
            }
        }
        try {
            long length = this.upstream.open(spec);
            if (!isProbe) {
                return length;
            }
            Request source = this.upstream;
            // status is -1 when there is no connection or no positive response code.
            int status = source.connection != null && source.responseCode > 0 ? source.responseCode : -1;
            String contentType = "";
            for (Map.Entry entry : (Set<Map.Entry>) source.headers().entrySet()) {
                if (entry.getKey() != null && ((String) entry.getKey()).equalsIgnoreCase("Content-Type") && !((List) entry.getValue()).isEmpty()) {
                    // Only the media type before any parameters is kept, so "video/mp2t;
                    // charset=x" gives "video/mp2t". The last matching header wins.
                    contentType = ((String) ((List) entry.getValue()).get(0)).split(";", 2)[0];
                }
            }
            // Buffer up to the probe size for at most 2.5 seconds to recognise the stream type.
            long deadline = System.nanoTime() + 2500000000L;
            // The loop stops at end of stream, on a playable type, or on a known type with at
            // least 32 bytes. A zero-byte read keeps looping until the deadline.
            while (this.bufferedBytes < this.probeBuffer.length && System.nanoTime() < deadline) {
                Request upstream = this.upstream;
                byte[] buffer = this.probeBuffer;
                int count = upstream.read(buffer, this.bufferedBytes, buffer.length - this.bufferedBytes);
                if (count < 0) {
                    break;
                }
                if (count != 0) {
                    this.bufferedBytes += count;
                    String probedType = CommonUtils.detectContentType(this.bufferedBytes, contentType, this.probeBuffer);
                    if (CommonUtils.isPlayableType(probedType) || (!probedType.equals("UNKNOWN") && this.bufferedBytes >= 32)) {
                        break;
                    }
                }
            }
            // Detection is run again on the final buffer, so a timeout or end of stream still
            // yields a verdict.
            String detectedType = CommonUtils.detectContentType(this.bufferedBytes, contentType, this.probeBuffer);
            // Reports the upstream's resolved URI when it is known, otherwise the requested url.
            this.listener.report(source.uri() == null ? this.url : source.uri().toString(), contentType, status, detectedType);
            if (CommonUtils.isPlayableType(detectedType)) {
                return length;
            }
            // Content that is not playable marks the candidate failed and the open fails.
            this.listener.markFailed();
            throw new IOException("GGSTREAM NON_MEDIA_" + detectedType);
        } catch (PlayerHttpException e) {
            // An HTTP error on the probe is reported with type UNKNOWN and marks the candidate
            // failed before it is rethrown.
            if (isProbe) {
                this.listener.report(this.url, "", e.responseCode, "UNKNOWN");
                ProbeCallback callback = this.listener;
                boolean unauthorized = e.responseCode == 401;
                callback.markFailed();
            }
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    @Override // app.stream.Result
    public final int read(byte[] buffer, int offset, int length) throws TransferException {
        if (length == 0) {
            return 0;
        }
        int position = this.readIndex;
        int available = this.bufferedBytes;
        // Buffered probe bytes are served first, in order. With 768 buffered and readIndex 700, a
        // 100-byte read returns 68 bytes and the next read goes upstream.
        if (position < available) {
            int count = Math.min(length, available - position);
            System.arraycopy(this.probeBuffer, this.readIndex, buffer, offset, count);
            this.readIndex += count;
            return count;
        }
        return this.upstream.read(buffer, offset, length);
    }

    @Override // app.stream.Result
    public final Map headers() {
        return this.upstream.headers();
    }

    @Override // app.stream.Result
    public final Uri uri() {
        return this.upstream.uri();
    }
}
