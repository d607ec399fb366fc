/*
 * Computes one value lazily from initializer and publishes it with a compare-and-set on field b.
 * The first stored result wins even if several threads run the initializer at once, and the other
 * threads return that stored value. After a successful store the initializer is set to null, and
 * later calls read b directly.
 */
package app.lazy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazy implements Lazy, Serializable {
    public volatile kotlin.jvm.functions.Function0 initializer;
    // Must keep the name "b": valueUpdater looks the field up by that name.
    public volatile Object b;
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "b");

    @Override
    public final Object getValue() {
        Object ascii;
        Object obj = this.b;
        UninitializedMarker uninitializedMarker = UninitializedMarker.INSTANCE;
        if (obj != uninitializedMarker) {
            return obj;
        }
        kotlin.jvm.functions.Function0 initializer = this.initializer;
        if (initializer != null) {
            ascii = initializer.invoke();
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = valueUpdater;
            do {
                // Succeeds only while b still holds the marker. The loop ends once another thread
                // has stored a value, and that value is returned below.
                if (atomicReferenceFieldUpdater.compareAndSet(this, uninitializedMarker, ascii)) {
                    this.initializer = null;
                    return ascii;
                }
            } while (atomicReferenceFieldUpdater.get(this) == uninitializedMarker);
        }
        return this.b;
    }

    @Override
    public final String toString() {
        // Does not trigger initialization; getValue is reached only when a value is already
        // stored.
        return this.b != UninitializedMarker.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
