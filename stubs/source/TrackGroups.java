// Stand-in for Media3's TrackGroupArray (androidx.media3.exoplayer.source.TrackGroupArray), imported here as
// source.TrackGroups; same type as app.source.TrackGroups.
package source;

public class TrackGroups extends app.source.TrackGroups {
    public TrackGroups(media.TrackGroup[] groups) {
        super(groups);
    }
}
