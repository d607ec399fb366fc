// Stand-in for Media3's TrackSelectionOverride (androidx.media3.common.TrackSelectionOverride), referenced here as
// L.Z_2: a track group and the chosen track indices.
package L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Z_2 {
    public final media.TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public Z_2(media.TrackGroup group, int trackIndex) {
        this.mediaTrackGroup = group;
        this.trackIndices = Collections.singletonList(trackIndex);
    }

    /** trackIndices: a List of Integer (an ImmutableList under any of its names). */
    public Z_2(media.TrackGroup group, Object trackIndices) {
        this.mediaTrackGroup = group;
        List<Integer> list = new ArrayList<>();
        if (trackIndices instanceof Iterable) {
            for (Object o : (Iterable<?>) trackIndices) {
                list.add((Integer) o);
            }
        }
        this.trackIndices = Collections.unmodifiableList(list);
    }

    public int getType() {
        return mediaTrackGroup.type;
    }
}
