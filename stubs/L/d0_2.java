// Stand-in for Media3's Tracks.Group, referenced here as L.d0_2 (a = length, b = TrackGroup, e = selected,
// a(i) = getTrackFormat, b(i) = isTrackSupported).
package L;

public class d0_2 extends media.TrackGroup2 {
    public final int a;
    public final Y_2 b;
    public final boolean[] e;

    public d0_2(Y_2 group, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
        super(group, adaptiveSupported, trackSupport, trackSelected);
        this.a = this.length;
        this.b = group;
        this.e = this.selected;
    }

    public q_2 a(int trackIndex) {
        app.format.TrackFormat f = getFormat(trackIndex);
        return f instanceof q_2 ? (q_2) f : new q_2(f.buildUpon());
    }

    public boolean b(int trackIndex) {
        return isTrackSupported(trackIndex);
    }
}
