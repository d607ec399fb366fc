// Stand-in for app.playerui.RankedItem, a search result compared by app.portal.SortComparator
// (kinds 5 and 6): score or rank first, then title, then key.
package app.playerui;

public final class RankedItem {
    public final int score;
    public final int rank;
    public final String title;
    public final String key;

    public RankedItem(int score, int rank, String title, String key) {
        this.score = score;
        this.rank = rank;
        this.title = title;
        this.key = key;
    }
}
