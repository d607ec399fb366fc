// Stand-in for Media3's TrackSelectionOverride (androidx.media3.common.TrackSelectionOverride), imported here as
// media.TrackOption (the local player's track choice); the same class as L.Z_2, which it extends.
package media;

public class TrackOption extends L.Z_2 {
    public TrackOption(TrackGroup group, int trackIndex) {
        super(group, trackIndex);
    }
}
