// Stand-in for Media3's DataSpec (androidx.media3.datasource.DataSpec), imported here as
// datasource.DataSpec. The real state lives in R.l_2; every instance is an
// app.datasource.RequestSpec.
package datasource;

import android.net.Uri;

import java.util.Map;

public abstract class DataSpec extends R.l_2 {
    protected DataSpec(Uri uri, long uriPositionOffset, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders,
                       long position, long length, String key, int flags) {
        super(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags);
    }
}
