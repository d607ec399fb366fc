// Stand-in for a Media3 DefaultTrackSelector track info with a natural order (VideoTrackInfo), imported
// here as selection.Sortable: compareTo is compareWith, so Collections.max picks the best.
package selection;

public abstract class Sortable implements Comparable<Sortable> {
    public abstract int compareWith(Sortable other);

    @Override
    public int compareTo(Sortable other) {
        return compareWith(other);
    }
}
