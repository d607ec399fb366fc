// Stand-in for Media3's Assertions, Log and UriUtil helpers (androidx.media3.common.util), imported here as
// app.dispatch.Logger2: check/checkState/checkNotNull, error/warn logging, and joinUrl/joinUri (UriUtil.resolve
// and resolveToUri).
package app.dispatch;

import android.net.Uri;
import android.util.Log;

public final class Logger2 {
    private static final String TAG = "Media3";

    private Logger2() {
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    /** The reference resolved against the base URL (RFC 3986); a reference with a scheme is returned as is. */
    public static String joinUrl(String baseUrl, String reference) {
        if (reference == null) {
            return baseUrl;
        }
        if (baseUrl == null || baseUrl.isEmpty()) {
            return reference;
        }
        try {
            return java.net.URI.create(baseUrl).resolve(reference.replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            return reference;
        }
    }

    public static Uri joinUri(String baseUrl, String reference) {
        return Uri.parse(joinUrl(baseUrl, reference));
    }
}
