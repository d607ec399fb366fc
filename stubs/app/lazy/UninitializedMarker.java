// Stand-in for Kotlin's UNINITIALIZED_VALUE (kotlin.UNINITIALIZED_VALUE), imported here as
// app.lazy.UninitializedMarker: the marker a lazy holder keeps until its value is published.
package app.lazy;

public final class UninitializedMarker {
    public static final UninitializedMarker INSTANCE = new UninitializedMarker();

    private UninitializedMarker() {
    }
}
