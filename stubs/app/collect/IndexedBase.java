// Stand-in for Kotlin's AbstractList (kotlin.collections.AbstractList), imported here as
// app.collect.IndexedBase: a read-only list whose size is count().
package app.collect;

import java.util.AbstractList;

public abstract class IndexedBase extends AbstractList {
    // The decompiled subclass passes an int to this constructor (SubList passes 0); no caller reads it back.
    protected IndexedBase(int unused) {
    }

    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}
