// Stand-in for Kotlin's ArrayIterator (kotlin.jvm.internal.ArrayIterator), imported here as
// app.iterators.AdapterIterator: walks the array held as the adapter's source.
package app.iterators;

import app.collect.IterableAdapter;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class AdapterIterator implements Iterator {
    public final Object array;
    public int index;

    public AdapterIterator(IterableAdapter adapter) {
        this.array = adapter.source;
    }

    @Override
    public boolean hasNext() {
        return index < Array.getLength(array);
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException(Integer.toString(index));
        }
        return Array.get(array, index++);
    }
}
