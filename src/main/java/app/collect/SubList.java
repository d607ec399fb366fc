package app.collect;

import app.media.Closeables;

import java.util.RandomAccess;

public final class SubList extends IndexedBase implements RandomAccess {
    public final IndexedBase list;
    public final int offset;
    public final int length;

    /**
     * Views [offset, toIndex) of list without copying it. The range is checked against
     * list.count() before length is fixed.
     */
    public SubList(IndexedBase list, int offset, int toIndex) {
        super(0);
        this.list = list;
        this.offset = offset;
        Closeables.checkRange(offset, toIndex, list.count());
        this.length = toIndex - offset;
    }

    @Override // app.collect.IndexedBase
    public final int count() {
        return this.length;
    }

    @Override // app.collect.IndexedBase, java.util.List
    public final Object get(int index) {
        int size = this.length;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(com.google.ads.interactivemedia.v3.impl.data.a_2.h(index, size, "index: ", ", size: "));
        }
        // With offset 3, index 1 reads item 4 of list.
        return this.list.get(this.offset + index);
    }
}
