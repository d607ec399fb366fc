// Stand-in for Media3's DataSpec (androidx.media3.datasource.DataSpec), imported here as
// app.stream.StreamSpec. The real state lives in R.l_2; every instance is an
// app.datasource.RequestSpec.
package app.stream;

import android.net.Uri;

import java.util.Map;

public abstract class StreamSpec extends datasource.DataSpec {
    protected StreamSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders,
                         long position, long length, String key, int flags) {
        super(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags);
    }
}
