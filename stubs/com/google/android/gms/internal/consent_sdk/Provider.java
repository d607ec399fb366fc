// Stand-in for the lazy component provider that UMP's internals read through c()
// (b_2.i, zzbq.a); it builds its value once and then returns the same one.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Callable;

public final class Provider<T> {
    private final Callable<T> factory;
    private T value;

    public Provider(Callable<T> factory) {
        this.factory = factory;
    }

    public synchronized T c() {
        if (value == null) {
            try {
                value = factory.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }
}
