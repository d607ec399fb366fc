// Stand-in for Guava's ComparisonChain (com.google.common.collect.ComparisonChain), imported here as
// collect.ComparatorBuilder: compares pairs in turn until one pair differs; result() is the first
// non-zero comparison, or 0. start is the chain before any comparison.
package collect;

import java.util.Comparator;

public class ComparatorBuilder {
    public static final ComparatorBuilder start = new ComparatorBuilder(0);

    public final int result;

    public ComparatorBuilder(int result) {
        this.result = result;
    }

    public ComparatorBuilder compare(Object left, Object right, Comparator comparator) {
        return result != 0 ? this : of(comparator.compare(left, right));
    }

    public ComparatorBuilder compareInts(int left, int right) {
        return result != 0 ? this : of(Integer.compare(left, right));
    }

    public int result() {
        return result;
    }

    static ComparatorBuilder of(int result) {
        return result == 0 ? start : new ComparatorBuilder(result < 0 ? -1 : 1);
    }
}
