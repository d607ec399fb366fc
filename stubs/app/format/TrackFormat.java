// Stand-in for Media3's Format (androidx.media3.common.Format), imported here as app.format.TrackFormat
// (also media.TrackFormat, mediaitem.TrackFormat, tracks.TrackFormat in the first commit; those callers are pointed here).
package app.format;

import java.util.List;

/**
 * Holds fewer fields than Media3's Format and does not override equals or hashCode, so formats
 * compare by identity here.
 */
public class TrackFormat {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final List labels;
    public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final int bitrate;
    /** Same value as bitrate, under the name app.portal.SortComparator reads (higher bitrate first). */
    public final int order;
    public final String codecs;
    public final Object metadata;
    public final String containerMimeType;
    public final String sampleMimeType;
    /** Same value as sampleMimeType, under the name some callers read. */
    public final String mimeType;
    public final Object drmInitData;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final int encoderDelay;
    public final int encoderPadding;
    public final int cryptoType;

    public TrackFormat(TrackFormatBuilder b) {
        this.id = b.id;
        this.label = b.label;
        this.labels = b.labels;
        // Copied as given, whereas Media3 normalizes the language code.
        this.language = b.language;
        this.selectionFlags = b.selectionFlags;
        this.roleFlags = b.roleFlags;
        this.bitrate = b.bitrate;
        this.order = b.bitrate;
        this.codecs = b.codecs;
        this.metadata = b.metadata;
        this.containerMimeType = b.containerMimeType;
        this.sampleMimeType = b.sampleMimeType;
        this.mimeType = b.sampleMimeType;
        this.drmInitData = b.drmInitData;
        this.width = b.width;
        this.height = b.height;
        this.frameRate = b.frameRate;
        this.channelCount = b.channelCount;
        this.sampleRate = b.sampleRate;
        this.pcmEncoding = b.pcmEncoding;
        this.encoderDelay = b.encoderDelay;
        this.encoderPadding = b.encoderPadding;
        // Copied as given, whereas Media3 reports an unsupported crypto type when drmInitData is
        // set and no type was given.
        this.cryptoType = b.cryptoType;
    }

    public TrackFormatBuilder buildUpon() {
        return new TrackFormatBuilder(this);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
                + channelCount + ", " + sampleRate + "])";
    }
}
