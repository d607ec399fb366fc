// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList), imported here as
// collect.FixedList; same list as collect.ImmutableList.
package collect;

import java.util.Collection;

public class FixedList extends ImmutableList {
    public FixedList(Object[] items) {
        super(items);
    }

    public static FixedList copyOf(Collection source) {
        return new FixedList(source.toArray());
    }
}
