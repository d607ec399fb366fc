// Stand-in for a Media3 DefaultTrackSelector track info compared pairwise (text/other track info),
// imported here as selection.Ordering.
package selection;

public abstract class Ordering {
    public abstract int compareWith(Ordering other);
}
