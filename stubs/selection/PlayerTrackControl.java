// Stand-in for Media3's DefaultTrackSelector (androidx.media3.exoplayer.trackselection.DefaultTrackSelector),
// imported here as selection.PlayerTrackControl: keeps the track selection parameters (d = get, h = set);
// order is its natural ordering of format values.
package selection;

import android.content.Context;

public class PlayerTrackControl {
    /** The natural order of format values (levels, rates), as the track info comparators use it. */
    public static final collect.CollationMode order = new collect.CollationMode() {
        @Override
        public int compare(Object left, Object right) {
            return ((Comparable) left).compareTo(right);
        }
    };

    public final Context context;
    private volatile tracks.TrackParams parameters = tracks.TrackParams.DEFAULT;

    public PlayerTrackControl(Context context) {
        this.context = context;
    }

    public tracks.TrackParams getParameters() {
        return parameters;
    }

    public void setParameters(tracks.TrackParams parameters) {
        if (parameters != null) {
            this.parameters = parameters;
        }
    }

    public n0.k_2 d() {
        tracks.TrackParams p = parameters;
        return p instanceof n0.k_2 ? (n0.k_2) p : new n0.k_2(p);
    }

    public void h(tracks.TrackParams parameters) {
        setParameters(parameters);
    }
}
