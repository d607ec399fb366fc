// Stand-in for Media3's DefaultTrackSelector, referenced here as n0.p_2 (d = get parameters, h = set them); same
// type as selection.PlayerTrackControl.
package n0;

public class p_2 extends selection.PlayerTrackControl {
    public p_2(android.content.Context context) {
        super(context);
    }
}
