// Stand-in for Media3's DataSpec (androidx.media3.datasource.DataSpec), imported here as
// app.datasource.RequestSpec. This is the one concrete class of the DataSpec names (R.l_2,
// datasource.DataSpec, app.stream.StreamSpec, app.datasource.RequestSpec), so any spec can be
// passed under any of them.
package app.datasource;

import android.net.Uri;

import java.util.Map;

public final class RequestSpec extends app.stream.StreamSpec {
    public RequestSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders,
                       long position, long length, String key, int flags) {
        super(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags);
    }

    /** The request starting offset bytes later, up to the same end. */
    public RequestSpec withOffset(long offset) {
        return subrange(offset);
    }

    @Override
    public RequestSpec withUri(Uri newUri) {
        return super.withUri(newUri);
    }
}
