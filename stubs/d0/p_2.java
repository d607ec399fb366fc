// Stand-in for Media3's MediaCodecSelector interface, referenced here as d0.p_2 (a = getDecoderInfos);
// app.codec.CodecSelector (the default selector) implements it.
package d0;

import java.util.List;

public interface p_2 {
    List a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder);
}
