// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList), imported here as
// collect.ImmutableList: a fixed list over a copied array; every change throws
// UnsupportedOperationException.
package collect;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    public final Object[] items;

    public ImmutableList(Object[] items) {
        this.items = items;
    }

    /** An immutable copy of the collection, in its iteration order. */
    public static ImmutableList copyOf(Collection source) {
        return new ImmutableList(source.toArray());
    }

    /** A list holding just element. */
    public static ImmutableList of(Object element) {
        return new ImmutableList(new Object[] {element});
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public ObjectListIterator<E> listIterator(int index) {
        return new ObjectListIterator<E>(this, index);
    }
}
