// Stand-in for Media3's MediaCodecUtil, referenced here as d0.u_2 (e = getDecoderInfos); see codec.CodecRegistry.
package d0;

import java.util.List;

public final class u_2 {
    private u_2() {
    }

    public static List e(String mimeType, boolean secure, boolean tunneling) {
        return codec.CodecRegistry.getDecoderInfos(mimeType, secure, tunneling);
    }
}
