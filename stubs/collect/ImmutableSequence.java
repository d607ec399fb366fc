// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList), imported here as
// collect.ImmutableSequence; same list as collect.ImmutableList.
package collect;

import java.util.Collection;

public class ImmutableSequence extends ImmutableList {
    public ImmutableSequence(Object[] items) {
        super(items);
    }

    public static ImmutableSequence copyOf(Collection source) {
        return new ImmutableSequence(source.toArray());
    }
}
