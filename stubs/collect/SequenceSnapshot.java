// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList) as returned by
// ImmutableList.Builder.build(), imported here as collect.SequenceSnapshot.
package collect;

public class SequenceSnapshot extends ImmutableSequence {
    public SequenceSnapshot(Object[] items) {
        super(items);
    }
}
