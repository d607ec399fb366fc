// Stand-in for an SDK holder of a keyed entry (origin unclear in the decompiled code), imported here as
// entries.WrappedEntry; the sorting code reads entry.key only.
package entries;

public class WrappedEntry {
    public final Entry entry;

    public WrappedEntry(Entry entry) {
        this.entry = entry;
    }

    public static class Entry {
        public final Object key;

        public Entry(Object key) {
            this.key = key;
        }
    }
}
