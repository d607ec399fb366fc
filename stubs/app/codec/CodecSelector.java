// Stand-in for Media3's MediaCodecSelector (androidx.media3.exoplayer.mediacodec.MediaCodecSelector), imported here
// as app.codec.CodecSelector: handed to the renderers factory; nothing is decoded. As the default selector
// (d0.p_2) it lists the platform decoders for a MIME type.
package app.codec;

public class CodecSelector implements d0.p_2 {
    @Override
    public java.util.List a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) {
        return d0.u_2.e(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }
}
