package app.collect;

import app.iterators.AdapterIterator;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class IterableAdapter implements Sequence {
    // 0: source is an Iterable, 1: iterate via this adapter, 2: source is an Iterator, otherwise a String
    public final int kind;
    public final Object source;

    public IterableAdapter(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        // A kind 2 source is returned itself, so repeated iterator() calls share its position. Any
        // kind other than 0, 1 or 2 casts source to String.
        switch (this.kind) {
            case 0:
                return ((Iterable) this.source).iterator();
            case 1:
                return new AdapterIterator(this);
            case 2:
                return (Iterator) this.source;
            default:
                return StringsKt.iterator((String) this.source);
        }
    }
}
