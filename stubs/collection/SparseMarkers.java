// Stand-in for the DELETED marker of AndroidX Collection's sparse arrays (androidx.collection
// LongSparseArray/SparseArrayCompat), imported here as collection.SparseMarkers.
package collection;

public final class SparseMarkers {
    /** Put into a removed slot until the array is compacted. */
    public static final Object DELETED = new Object();

    private SparseMarkers() {
    }
}
