// Stand-in for Media3's MergingMediaPeriod (androidx.media3.exoplayer.source.MergingMediaPeriod), imported here as
// period.MergingPeriod: periods = the children, pendingPrepareCount = children still preparing, trackGroups =
// the merged groups once all have prepared, callback = the listener told of preparation.
package period;

import app.source.PeriodCallback;
import app.source.TrackGroups;

public abstract class MergingPeriod implements app.source.MediaPeriod {
    public final ChildPeriod[] periods;
    public int pendingPrepareCount;
    public TrackGroups trackGroups;
    public PeriodCallback callback;

    protected MergingPeriod(ChildPeriod... periods) {
        this.periods = periods;
    }
}
