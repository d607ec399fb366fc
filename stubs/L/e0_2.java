// Stand-in for Media3's Tracks, referenced here as L.e0_2 (a = groups).
package L;

import java.util.Collections;
import java.util.List;

public class e0_2 extends media.TrackInfo {
    public static final e0_2 b = new e0_2(Collections.<media.TrackGroup2>emptyList());

    public final j3.E_2<media.TrackGroup2> a;

    public e0_2(List<media.TrackGroup2> groups) {
        super(groups);
        this.a = this.groups;
    }
}
