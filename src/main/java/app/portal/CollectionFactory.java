/*
 * Creates a new empty container chosen by kind and never reads the function's argument, so each
 * call yields a fresh object. Kind 0 gives a CacheEntry, kind 1 and any unlisted kind give an
 * ArrayDeque, kind 8 gives a LinkedHashSet, kind 10 gives a bare Object, and kinds 2 to 7, 9 and
 * 11 give an ArrayList.
 */
package app.portal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.Function;

import pe.allerix.iptv.MainActivity;

public final class CollectionFactory implements Function {
    /**
     * Picks the product type; it is fixed at construction, so one instance always makes the same
     * type.
     */
    public final int kind;

    public CollectionFactory(int i) {
        this.kind = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0:
                return new CacheEntry();
            case 1:
                return new ArrayDeque();
            case 2:
                String[] strArr2 = MainActivity.stringTable;
                return new ArrayList();
            case 3:
                String[] strArr3 = MainActivity.stringTable;
                return new ArrayList();
            case 4:
                String[] strArr4 = MainActivity.stringTable;
                return new ArrayList();
            case 5:
                String[] strArr5 = MainActivity.stringTable;
                return new ArrayList();
            case 6:
                String[] strArr6 = MainActivity.stringTable;
                return new ArrayList();
            case 7:
                String[] strArr7 = MainActivity.stringTable;
                return new ArrayList();
            case 8:
                String[] strArr8 = MainActivity.stringTable;
                // Kind 8 is the only kind whose container drops duplicates while keeping insertion
                // order.
                return new LinkedHashSet();
            case 9:
                String[] strArr9 = MainActivity.stringTable;
                return new ArrayList();
            case 10:
                String[] strArr10 = MainActivity.stringTable;
                // Kind 10 returns a plain Object with no state of its own.
                return new Object();
            case 11:
                String[] strArr11 = MainActivity.stringTable;
                return new ArrayList();
            // Negative or unlisted kinds, such as 12 or -1, fall through to an ArrayDeque, the
            // same type as kind 1.
            default:
                String[] strArr12 = MainActivity.stringTable;
                return new ArrayDeque();
        }
    }
}
