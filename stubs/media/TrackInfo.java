// Stand-in for Media3's Tracks (androidx.media3.common.Tracks), imported here as media.TrackInfo; L.e0_2 extends it.
// groups is a Guava ImmutableList (j3.E_2), as the callers iterate it.
package media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackInfo {
    public static final TrackInfo EMPTY = new TrackInfo(Collections.<TrackGroup2>emptyList());

    public final j3.E_2<TrackGroup2> groups;

    public TrackInfo(List<TrackGroup2> groups) {
        this.groups = new j3.E_2<TrackGroup2>(new ArrayList<>(groups).toArray());
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    public boolean isTypeSelected(int trackType) {
        for (TrackGroup2 g : groups) {
            if (g.getType() == trackType && g.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
