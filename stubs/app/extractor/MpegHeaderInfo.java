// Stand-in for Media3's MpegAudioUtil.Header (androidx.media3.extractor.MpegAudioUtil.Header), imported here as
// app.extractor.MpegHeaderInfo. parseHeader reads a 32-bit MPEG audio frame header (ISO/IEC 11172-3, 13818-3 and
// MPEG 2.5): version (raw 2-bit field: 0 = 2.5, 2 = 2, 3 = 1), layer MIME type (audio/mpeg-L1, audio/mpeg-L2,
// audio/mpeg), frame size in bytes, sample rate, channel count, bitrate in bit/s and samples per frame.
package app.extractor;

public class MpegHeaderInfo {
    private static final int[] SAMPLING_RATE_V1 = {44100, 48000, 32000};
    private static final int[] BITRATE_V1_L1 = {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448};
    private static final int[] BITRATE_V1_L2 = {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384};
    private static final int[] BITRATE_V1_L3 = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2_L1 = {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256};
    private static final int[] BITRATE_V2 = {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    public int version;
    public Object mimeType;
    public int frameSize;
    public int sampleRate;
    public int channelCount;
    public int bitrate;
    public int samplesPerFrame;

    /** Fills the fields from the header; false (fields unchanged) when it is not a valid frame header. */
    public boolean parseHeader(int headerData) {
        if ((headerData & 0xFFE00000) != 0xFFE00000) {
            return false;
        }
        int version = (headerData >>> 19) & 3;
        int layer = (headerData >>> 17) & 3;
        int bitrateIndex = (headerData >>> 12) & 15;
        int sampleRateIndex = (headerData >>> 10) & 3;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return false;
        }
        int rate = SAMPLING_RATE_V1[sampleRateIndex];
        if (version == 2) {
            rate /= 2;
        } else if (version == 0) {
            rate /= 4;
        }
        int padding = (headerData >>> 9) & 1;
        int kbps;
        int size;
        int samples;
        String mime;
        if (layer == 3) {
            kbps = version == 3 ? BITRATE_V1_L1[bitrateIndex - 1] : BITRATE_V2_L1[bitrateIndex - 1];
            size = (12 * kbps * 1000 / rate + padding) * 4;
            samples = 384;
            mime = "audio/mpeg-L1";
        } else if (layer == 2) {
            kbps = version == 3 ? BITRATE_V1_L2[bitrateIndex - 1] : BITRATE_V2[bitrateIndex - 1];
            size = 144 * kbps * 1000 / rate + padding;
            samples = 1152;
            mime = "audio/mpeg-L2";
        } else {
            kbps = version == 3 ? BITRATE_V1_L3[bitrateIndex - 1] : BITRATE_V2[bitrateIndex - 1];
            samples = version == 3 ? 1152 : 576;
            size = (version == 3 ? 144 : 72) * kbps * 1000 / rate + padding;
            mime = "audio/mpeg";
        }
        this.version = version;
        this.mimeType = mime;
        this.frameSize = size;
        this.sampleRate = rate;
        this.channelCount = ((headerData >>> 6) & 3) == 3 ? 1 : 2;
        this.bitrate = kbps * 1000;
        this.samplesPerFrame = samples;
        return true;
    }
}
