// Stand-in for Media3's MediaCodecUtil.ScoreProvider, imported here as d0.PlayerFragment: gives each
// element a score; app.sorting.SortComparator kind 1 sorts by it, highest first.
package d0;

public interface PlayerFragment {
    int priorityOf(Object element);
}
