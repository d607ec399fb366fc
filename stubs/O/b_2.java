// Stand-in for Media3's Assertions and UriUtil (androidx.media3.common.util.Assertions/UriUtil), referenced
// here as O.b_2: j = checkState, k = checkNotNull, l = checkNotNull with a message, z = resolveToUri.
package O;

import android.net.Uri;

public final class b_2 {
    private b_2() {
    }

    public static void j(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T k(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T l(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /** referenceUri resolved against baseUri, as in a browser (RFC 3986). */
    public static Uri z(String baseUri, String referenceUri) {
        String base = baseUri == null ? "" : baseUri;
        String reference = referenceUri == null ? "" : referenceUri;
        if (base.isEmpty()) {
            return Uri.parse(reference);
        }
        return Uri.parse(java.net.URI.create(base).resolve(reference).toString());
    }
}
