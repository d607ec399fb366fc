// Stand-in for Media3's VideoFrameMetadataListener (androidx.media3.exoplayer.video.VideoFrameMetadataListener),
// referenced here as q0.n_2: a(presentationTimeUs, releaseTimeNs, format, mediaFormat) is called before each video
// frame is rendered.
package q0;

public interface n_2 {
    void a(long presentationTimeUs, long releaseTimeNs, L.q_2 format, android.media.MediaFormat mediaFormat);
}
