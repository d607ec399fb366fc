// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList) as the segment list of an
// HLS media playlist, imported here as app.collect.SegmentList; same list as collect.ImmutableList.
package app.collect;

public class SegmentList extends collect.ImmutableList {
    public SegmentList(Object[] items) {
        super(items);
    }
}
