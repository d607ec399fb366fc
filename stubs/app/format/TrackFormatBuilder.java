// Stand-in for Media3's Format.Builder (androidx.media3.common.Format.Builder), imported here as
// app.format.TrackFormatBuilder; the callers set its fields directly.
package app.format;

import java.util.Collections;
import java.util.List;

public class TrackFormatBuilder {
    public String id;
    public String label;
    public List labels = Collections.EMPTY_LIST;
    public String language;
    public int selectionFlags;
    public int roleFlags;
    /**
     * One bitrate here; Media3's builder takes averageBitrate and peakBitrate separately, and its
     * Format.bitrate prefers the peak.
     */
    public int bitrate = -1;
    public String codecs;
    public Object metadata;
    public String containerMimeType;
    public String sampleMimeType;
    public Object drmInitData;
    public int width = -1;
    public int height = -1;
    public float frameRate = -1f;
    public int channelCount = -1;
    public int sampleRate = -1;
    public int pcmEncoding = -1;
    public int encoderDelay;
    public int encoderPadding;
    public int cryptoType;

    public TrackFormatBuilder() {
    }

    public TrackFormatBuilder(TrackFormat f) {
        id = f.id;
        label = f.label;
        labels = f.labels;
        language = f.language;
        selectionFlags = f.selectionFlags;
        roleFlags = f.roleFlags;
        bitrate = f.bitrate;
        codecs = f.codecs;
        metadata = f.metadata;
        containerMimeType = f.containerMimeType;
        sampleMimeType = f.sampleMimeType;
        drmInitData = f.drmInitData;
        width = f.width;
        height = f.height;
        frameRate = f.frameRate;
        channelCount = f.channelCount;
        sampleRate = f.sampleRate;
        pcmEncoding = f.pcmEncoding;
        encoderDelay = f.encoderDelay;
        encoderPadding = f.encoderPadding;
        cryptoType = f.cryptoType;
    }

    public TrackFormat build() {
        return new TrackFormat(this);
    }
}
