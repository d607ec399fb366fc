// Stand-in for AndroidX Collection's ArrayMap (androidx.collection.ArrayMap), imported here as
// app.core.Counter; the parcel code keeps its method and class caches in three of them.
package app.core;

public class Counter extends collection.IndexedMap {
    public Counter(int capacity) {
        super(capacity);
    }
}
