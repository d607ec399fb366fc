// Stand-in for Kotlin's once-only sequence wrapper (kotlin.sequences.ConstrainedOnceSequence), imported
// here as app.support.LineIterable: wraps a sequence of lines so that it can be iterated only once.
package app.support;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class LineIterable implements ItemSequence {
    public final AtomicReference<Object> source;

    /** lines: an Iterable, an Iterator, or any object with a public no-argument iterator(). */
    public LineIterable(Object lines) {
        this.source = new AtomicReference<>(lines);
    }

    @Override
    public Iterator iterator() {
        Object lines = source.getAndSet(null);
        if (lines == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        if (lines instanceof Iterable) {
            return ((Iterable) lines).iterator();
        }
        if (lines instanceof Iterator) {
            return (Iterator) lines;
        }
        try {
            Method iterator = lines.getClass().getMethod("iterator");
            iterator.setAccessible(true);
            return (Iterator) iterator.invoke(lines);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a sequence: " + lines.getClass().getName(), e);
        }
    }
}
