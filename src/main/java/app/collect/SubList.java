package app.collect;

import app.media.Closeables;

import java.util.RandomAccess;

import kotlin.collections.AbstractList;

public final class SubList extends AbstractList implements RandomAccess {
    public final AbstractList list;
    public final int offset;
    public final int length;

    /**
     * Views [offset, toIndex) of list without copying it. The range is checked against
     * list.size() before length is fixed.
     */
    public SubList(AbstractList list, int offset, int toIndex) {
        this.list = list;
        this.offset = offset;
        Closeables.checkRange(offset, toIndex, list.size());
        this.length = toIndex - offset;
    }

    @Override // kotlin.collections.AbstractList
    public final int getSize() {
        return this.length;
    }

    @Override // kotlin.collections.AbstractList, java.util.List
    public final Object get(int index) {
        int size = this.length;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(com.google.ads.interactivemedia.v3.impl.data.a_2.h(index, size, "index: ", ", size: "));
        }
        // With offset 3, index 1 reads item 4 of list.
        return this.list.get(this.offset + index);
    }
}
