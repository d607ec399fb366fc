// Stand-in for AndroidX Collection's SimpleArrayMap (androidx.collection.SimpleArrayMap), imported here as
// collection.IndexedMap: a map kept in two parallel arrays, addressed by key or by index.
package collection;

import java.util.ArrayList;
import java.util.Objects;

public class IndexedMap {
    public final ArrayList<Object> keys;
    public final ArrayList<Object> values;

    public IndexedMap(int capacity) {
        this.keys = new ArrayList<>(capacity);
        this.values = new ArrayList<>(capacity);
    }

    public int size() {
        return keys.size();
    }

    /** Index of key, or a negative number when absent. */
    public int indexOfKey(Object key) {
        for (int i = 0; i < keys.size(); i++) {
            if (Objects.equals(keys.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    public Object valueAt(int index) {
        return values.get(index);
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? values.get(index) : null;
    }

    /** Stores value under key and returns the value it replaced, or null. */
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    /** Removes the entry at index and returns its value. */
    public Object removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }

    /** Removes key and returns its value, or null when it was absent. */
    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }
}
