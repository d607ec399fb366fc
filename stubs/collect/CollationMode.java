// Stand-in for Guava's Ordering (com.google.common.collect.Ordering), imported here as
// collect.CollationMode: a comparator whose reversed() is again an ordering.
package collect;

import java.util.Comparator;

public abstract class CollationMode implements Comparator {
    @Override
    public CollationMode reversed() {
        CollationMode forward = this;
        return new CollationMode() {
            @Override
            public int compare(Object left, Object right) {
                return forward.compare(right, left);
            }
        };
    }
}
