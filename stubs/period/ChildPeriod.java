// Stand-in for a child period of Media3's MergingMediaPeriod (androidx.media3.exoplayer.source), imported here as
// period.ChildPeriod: trackGroups is set once the child has prepared; ensurePrepared checks that.
package period;

import app.source.TrackGroups;

public abstract class ChildPeriod implements app.source.MediaPeriod {
    public TrackGroups trackGroups;

    public void ensurePrepared() {
        if (trackGroups == null) {
            throw new IllegalStateException("period not prepared");
        }
    }
}
