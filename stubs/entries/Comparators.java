// Stand-in for Kotlin's compareValues (kotlin.comparisons.ComparisonsKt.compareValues), imported here as
// entries.Comparators: null sorts before any value, other values by their natural order.
package entries;

public final class Comparators {
    private Comparators() {
    }

    public static int compare(Object left, Object right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        return ((Comparable) left).compareTo(right);
    }
}
