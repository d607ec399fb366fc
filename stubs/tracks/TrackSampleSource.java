// Stand-in for Media3's ExoTrackSelection (androidx.media3.exoplayer.trackselection.ExoTrackSelection), imported
// here as tracks.TrackSampleSource; same type as app.selection.TrackSampleSource. isAvailable(index, nowMs) is
// asked per track at one instant.
package tracks;

public interface TrackSampleSource extends app.selection.TrackSampleSource {
    boolean isAvailable(int index, long nowMs);
}
