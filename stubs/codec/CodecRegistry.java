// Stand-in for Media3's MediaCodecUtil (androidx.media3.exoplayer.mediacodec.MediaCodecUtil), imported here as
// codec.CodecRegistry: getDecoderInfos lists the platform decoders (android.media.MediaCodecList) for a MIME type.
package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CodecRegistry {
    private CodecRegistry() {
    }

    public static synchronized List<CodecInfo> getDecoderInfos(String mimeType, boolean secure,
                                                               boolean tunneling) {
        List<CodecInfo> result = new ArrayList<>();
        if (mimeType == null) {
            return result;
        }
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps;
                try {
                    caps = info.getCapabilitiesForType(type);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                boolean secureSupported = caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                boolean tunnelingSupported = caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback);
                if ((secure && !secureSupported) || (tunneling && !tunnelingSupported)) {
                    continue;
                }
                boolean hardware;
                boolean softwareOnly;
                boolean vendor;
                if (Build.VERSION.SDK_INT >= 29) {
                    hardware = info.isHardwareAccelerated();
                    softwareOnly = info.isSoftwareOnly();
                    vendor = info.isVendor();
                } else {
                    String name = info.getName().toLowerCase(java.util.Locale.ROOT);
                    softwareOnly = name.startsWith("omx.google.") || name.startsWith("c2.android.");
                    hardware = !softwareOnly;
                    vendor = !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
                }
                result.add(new d0.l_2(info.getName(), type, caps, hardware, softwareOnly, vendor));
            }
        }
        return Collections.unmodifiableList(result);
    }
}
