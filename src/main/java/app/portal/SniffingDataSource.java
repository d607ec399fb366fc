package app.portal;

import app.stream.Request;
import app.stream.Result;
import app.stream.StreamSpec;
import app.stream.TransferException;
import app.stream.TransferObserver;

import app.ui.ChannelRef;
import app.util.CommonUtils;

import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pe.allerix.iptv.MainActivity;

/**
 * Passes upstream reads through unchanged. For the target URL it also copies up to the first 768
 * bytes into sniffBuffer, detects the stream type and publishes it to the activity.
 */
public final class SniffingDataSource implements Result {
    public final ChannelRef portalInfo;
    public final byte[] sniffBuffer = new byte[768];
    public int filled;
    public boolean probing;
    public String contentType = "";
    public boolean sniffDone;
    public final Request upstream;
    public final String targetUrl;

    public SniffingDataSource(Request upstream, String targetUrl, ChannelRef portalInfo) {
        this.upstream = upstream;
        this.targetUrl = targetUrl;
        this.portalInfo = portalInfo;
    }

    @Override // app.stream.Result
    public final void close() {
        this.filled = 0;
        this.sniffDone = false;
        this.upstream.close();
    }

    @Override // app.stream.Result
    public final void addObserver(TransferObserver observer) {
        this.upstream.addObserver(observer);
    }

    @Override // app.stream.Result
    public final long open(StreamSpec spec) throws TransferException {
        // These are reset on every open, so a reopened source sniffs afresh. Only targetUrl opened
        // from position 0 is probed; seeks and other URLs pass straight through.
        this.filled = 0;
        this.sniffDone = false;
        this.contentType = "";
        boolean isTarget = false;
        if (spec.position == 0) {
            String uri = spec.uri.toString();
            if (this.targetUrl.equals(uri)) {
                isTarget = true;
            }
        }
        this.probing = isTarget;
        long length = this.upstream.open(spec);
        if (this.probing) {
            // If several headers match Content-Type case-insensitively, the last non-empty one
            // wins.
            for (Map.Entry entry : (Set<Map.Entry>) this.upstream.headers().entrySet()) {
                if (entry.getKey() != null && ((String) entry.getKey()).equalsIgnoreCase("Content-Type") && !((List) entry.getValue()).isEmpty()) {
                    this.contentType = (String) ((List) entry.getValue()).get(0);
                }
            }
        }
        return length;
    }

    @Override // app.stream.Result
    public final int read(byte[] buffer, int offset, int length) throws TransferException {
        int read = this.upstream.read(buffer, offset, length);
        if (this.probing && !this.sniffDone && read > 0) {
            // The copy is capped at the space left, so filled never exceeds 768 even when read is
            // larger.
            int count = Math.min(read, this.sniffBuffer.length - this.filled);
            System.arraycopy(buffer, offset, this.sniffBuffer, this.filled, count);
            int total = this.filled + count;
            this.filled = total;
            String detectedType = CommonUtils.detectContentType(total, this.contentType, this.sniffBuffer);
            // Sniffing ends once a known type is seen with at least 32 bytes, or when the buffer
            // is full whatever the result. sniffDone then limits publishing to once per open.
            if ((!detectedType.equals("UNKNOWN") && this.filled >= 32) || this.filled == this.sniffBuffer.length) {
                this.sniffDone = true;
                ChannelRef channelRef = this.portalInfo;
                MainActivity activity = channelRef.activity;
                int channelIndex = channelRef.channelIndex;
                int groupIndex = channelRef.groupIndex;
                String title = channelRef.title;
                // A result for a channel or group that is no longer active is dropped, so a late
                // sniff cannot overwrite the current channel's details.
                if (channelIndex == activity.activeChannelIndex && groupIndex == activity.activeGroupIndex) {
                    activity.detectedStreamType = detectedType;
                    // Types with no listed MIME type, such as HTML or JSON, publish an empty
                    // mimeType.
                    String mimeType = detectedType.equals("HLS") ? "application/x-mpegURL"
                            : detectedType.equals("DASH") ? "application/dash+xml"
                            : detectedType.equals("TS") ? "video/mp2t" : detectedType.equals("MP4") ? "video/mp4" : "";
                    activity.detectedTitle = title;
                    activity.detectedChannelIndex = channelIndex;
                    activity.detectedMimeType = mimeType;
                }
            }
        }
        return read;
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
