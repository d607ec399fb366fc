// Stand-in for a Media3 value sorted by its timestamp (app.portal.SortComparator kind 4), imported here
// as timeline.TimedItem.
package timeline;

public class TimedItem {
    public final long timestamp;

    public TimedItem(long timestamp) {
        this.timestamp = timestamp;
    }
}
