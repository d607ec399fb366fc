// Stand-in for Media3's DefaultHttpDataSource (androidx.media3.datasource.DefaultHttpDataSource),
// imported here as app.stream.Request. The implementation is app.datasource.Request.
package app.stream;

import java.util.Map;

public class Request extends app.datasource.Request {
    public Request(String userAgent, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects,
                   Map<String, String> defaultRequestProperties) {
        super(userAgent, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
