// Stand-in for Media3's Tracks, referenced here as L.e0_2 (a = groups).
package L;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class e0_2 extends media.TrackInfo {
    public static final e0_2 b = new e0_2(ImmutableList.<media.TrackGroup2>of());

    public final ImmutableList<media.TrackGroup2> a;

    public e0_2(List<media.TrackGroup2> groups) {
        super(groups);
        this.a = this.groups;
    }
}
