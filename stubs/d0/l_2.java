// Stand-in for Media3's MediaCodecInfo, referenced here as d0.l_2 (h = hardwareAccelerated); same decoder info as
// codec.CodecInfo, which it extends. codec.CodecRegistry lists its decoders as d0.l_2.
package d0;

import android.media.MediaCodecInfo;

public class l_2 extends codec.CodecInfo {
    public final boolean h;

    public l_2(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities,
               boolean hardwareAccelerated, boolean softwareOnly, boolean vendor) {
        super(name, mimeType, capabilities, hardwareAccelerated, softwareOnly, vendor);
        this.h = hardwareAccelerated;
    }
}
