// Stand-in for AndroidX Collection's LongSparseArray (androidx.collection.LongSparseArray), imported here as
// collection.SparseValues: long keys with values; a removed slot holds
// SparseMarkers.DELETED with garbage set, and the next size or index access compacts.
package collection;

public class SparseValues {
    public long[] keys = new long[10];
    public Object[] values = new Object[10];
    public int count;
    public boolean garbage;

    public SparseValues() {
    }

    public void gc() {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (values[i] != SparseMarkers.DELETED) {
                keys[kept] = keys[i];
                values[kept] = values[i];
                kept++;
            }
        }
        for (int i = kept; i < count; i++) {
            values[i] = null;
        }
        count = kept;
        garbage = false;
    }

    public int size() {
        if (garbage) {
            gc();
        }
        return count;
    }

    public Object valueAt(int index) {
        if (garbage) {
            gc();
        }
        return values[index];
    }
}
