// Stand-in for Guava's UnmodifiableListIterator (com.google.common.collect.UnmodifiableListIterator),
// imported here as collect.ObjectListIterator: walks a list by index; add, set and remove throw
// UnsupportedOperationException.
package collect;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ObjectListIterator<E> implements ListIterator<E> {
    public final List list;
    public int position;

    public ObjectListIterator(List list, int position) {
        if (position < 0 || position > list.size()) {
            throw new IndexOutOfBoundsException("index " + position + ", size " + list.size());
        }
        this.list = list;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < list.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return (E) list.get(position++);
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return (E) list.get(--position);
    }

    @Override
    public int nextIndex() {
        return position;
    }

    @Override
    public int previousIndex() {
        return position - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(E element) {
        throw new UnsupportedOperationException();
    }
}
