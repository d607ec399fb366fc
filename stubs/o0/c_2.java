// Stand-in for Media3's BandwidthMeter.EventListener (androidx.media3.exoplayer.upstream.BandwidthMeter), referenced
// here as o0.c_2: d(elapsedMs, bytesTransferred, bitrateEstimate) reports a bandwidth sample.
package o0;

public interface c_2 {
    void d(int elapsedMs, long bytesTransferred, long bitrateEstimate);
}
