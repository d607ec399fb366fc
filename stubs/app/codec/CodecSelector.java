// Stand-in for Media3's MediaCodecSelector (androidx.media3.exoplayer.mediacodec.MediaCodecSelector), imported here
// as app.codec.CodecSelector: handed to the renderers factory; nothing is decoded, so it selects no codec.
package app.codec;

public class CodecSelector {
}
