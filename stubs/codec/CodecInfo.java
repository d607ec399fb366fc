// Stand-in for Media3's MediaCodecInfo (androidx.media3.exoplayer.mediacodec.MediaCodecInfo), imported here as
// codec.CodecInfo: one platform decoder for a MIME type.
package codec;

import android.media.MediaCodecInfo;

public class CodecInfo {
    public final String name;
    public final String mimeType;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;
    public final boolean vendor;
    public final MediaCodecInfo.CodecCapabilities capabilities;

    public CodecInfo(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities,
                     boolean hardwareAccelerated, boolean softwareOnly, boolean vendor) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
        this.vendor = vendor;
    }

    /** True when the decoder takes the format's MIME type and, for video, its size and frame rate. */
    public boolean isFormatSupported(app.format.TrackFormat format) {
        if (format.sampleMimeType != null && !format.sampleMimeType.equalsIgnoreCase(mimeType)) {
            return false;
        }
        if (capabilities == null) {
            return true;
        }
        MediaCodecInfo.VideoCapabilities video = capabilities.getVideoCapabilities();
        if (video != null && format.width > 0 && format.height > 0) {
            if (format.frameRate > 0) {
                return video.areSizeAndRateSupported(format.width, format.height, format.frameRate);
            }
            return video.isSizeSupported(format.width, format.height);
        }
        MediaCodecInfo.AudioCapabilities audio = capabilities.getAudioCapabilities();
        if (audio != null && format.sampleRate > 0 && !audio.isSampleRateSupported(format.sampleRate)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
