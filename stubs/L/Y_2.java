// Stand-in for Media3's TrackGroup, referenced here as L.Y_2 (c = type, declared on media.TrackGroup).
package L;

public class Y_2 extends media.TrackGroup {
    public Y_2(String id, app.format.TrackFormat... formats) {
        super(id, formats);
    }
}
