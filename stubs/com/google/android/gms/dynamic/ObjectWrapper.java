// Stand-in for Google Play services' ObjectWrapper (com.google.android.gms.dynamic.ObjectWrapper):
// wraps an object to pass it across the ads service boundary.
package com.google.android.gms.dynamic;

public final class ObjectWrapper {
    private final Object wrapped;

    public ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static Object unwrap(ObjectWrapper wrapper) {
        return wrapper == null ? null : wrapper.wrapped;
    }
}
