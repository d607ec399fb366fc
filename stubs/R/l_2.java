// Stand-in for Media3's DataSpec (androidx.media3.datasource.DataSpec), imported here as R.l_2.
// The same class is also imported as datasource.DataSpec, app.stream.StreamSpec and
// app.datasource.RequestSpec; those extend this one in that order, and every instance is an
// app.datasource.RequestSpec, so a spec can be passed under any of the names.
package R;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

import app.datasource.RequestSpec;

public abstract class l_2 {
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    public final Uri uri;
    public final long uriPositionOffset;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    /** Byte position in the resource where the request starts. */
    public final long position;
    /** Number of bytes requested, or -1 when unbounded. */
    public final long length;
    public final String key;
    public final int flags;
    /** Same value as position. */
    public final long f;
    /** Same value as length. */
    public final long g;

    protected l_2(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders,
                  long position, long length, String key, int flags) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        if (position < 0 || (length < 0 && length != -1) || uriPositionOffset + position < 0) {
            throw new IllegalArgumentException("position " + position + ", length " + length);
        }
        this.uri = uri;
        this.uriPositionOffset = uriPositionOffset;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody != null && httpBody.length != 0 ? httpBody : null;
        this.httpRequestHeaders = httpRequestHeaders == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new java.util.LinkedHashMap<String, String>(httpRequestHeaders));
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
        this.f = position;
        this.g = length;
    }

    /** The part of this spec that starts offset bytes later and is length bytes long. */
    public final RequestSpec c(long offset, long length) {
        if (offset == 0 && this.length == length) {
            return asRequestSpec();
        }
        return new RequestSpec(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position + offset, length, key, flags);
    }

    /** The part of this spec that starts offset bytes later, up to the same end. */
    public final RequestSpec subrange(long offset) {
        return c(offset, length == -1 ? -1 : length - offset);
    }

    public RequestSpec withUri(Uri newUri) {
        return new RequestSpec(newUri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags);
    }

    public final RequestSpec asRequestSpec() {
        return (RequestSpec) this;
    }

    public final String httpMethodName() {
        switch (httpMethod) {
            case HTTP_METHOD_POST:
                return "POST";
            case HTTP_METHOD_HEAD:
                return "HEAD";
            default:
                return "GET";
        }
    }

    @Override
    public String toString() {
        return "DataSpec[" + httpMethodName() + " " + uri + ", " + position + ", " + length + ", " + key + ", " + flags + "]";
    }
}
