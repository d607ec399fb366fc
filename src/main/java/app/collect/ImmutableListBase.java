package app.collect;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.AbstractList;
import java.util.List;

public abstract class ImmutableListBase extends AbstractList implements List, KMappedMarker {
    public ImmutableListBase() {
    }

    public abstract int count();

    @Override // java.util.List
    public final Object remove(int index) {
        return itemAt(index);
    }

    /**
     * size() always reports count(), so a subclass sets its length only through count().
     */
    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }

    public abstract Object itemAt(int index);

    /**
     * The int argument is ignored, so this acts like the no-argument constructor.
     */
    public ImmutableListBase(int ignored) {
    }
}
