// Stand-in for a Media3 holder sorted by its item's index (app.portal.SortComparator kind 3), imported
// here as timeline.IndexedItem.
package timeline;

public class IndexedItem {
    public final Item item;

    public IndexedItem(Item item) {
        this.item = item;
    }

    /** The held item: only its index is read. */
    public static class Item {
        public final int index;

        public Item(int index) {
            this.index = index;
        }
    }
}
