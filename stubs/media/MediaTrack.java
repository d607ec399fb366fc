// Stand-in for Media3's TrackSelectionOverride, imported here as media.MediaTrack (it is an L.Z_2, the name the
// override is read back under).
package media;

public class MediaTrack extends L.Z_2 {
    public MediaTrack(TrackGroup group, int trackIndex) {
        super(group, trackIndex);
    }
}
