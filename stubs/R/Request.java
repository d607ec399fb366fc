// Stand-in for Media3's DefaultHttpDataSource (androidx.media3.datasource.DefaultHttpDataSource),
// imported here as R.Request (what R.SourceProvider creates). The implementation is
// app.datasource.Request; this is the class datasource.HttpDataSourceFactory instantiates, so one
// object serves all three names.
package R;

import java.util.Map;

public final class Request extends app.stream.Request {
    public Request(String userAgent, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects,
                   Map<String, String> defaultRequestProperties) {
        super(userAgent, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
