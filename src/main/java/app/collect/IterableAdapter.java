package app.collect;

import app.iterators.AdapterIterator;
import app.support.ItemSequence;
import app.text.TextIterator;

import java.util.Iterator;

public final class IterableAdapter implements ItemSequence {
    // 0: source is an Iterable, 1: iterate via this adapter, 2: source is an Iterator, otherwise a String
    public final int kind;
    public final Object source;

    public IterableAdapter(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override // app.support.ItemSequence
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
                return new TextIterator((String) this.source);
        }
    }
}
