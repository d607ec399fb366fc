// Stand-in for Media3's DefaultHttpDataSource.Factory
// (androidx.media3.datasource.DefaultHttpDataSource.Factory), imported here as
// datasource.HttpDataSourceFactory, with its settings as public fields. Each createRequest()
// returns a new R.Request with the current settings and transferListener (if set) registered.
package datasource;

import java.util.HashMap;
import java.util.Map;

import R.E_2;
import R.Request;

public final class HttpDataSourceFactory implements R.SourceProvider {
    public String userAgent;
    public boolean allowCrossProtocolRedirects;
    public int connectTimeoutMs = 8000;
    public int readTimeoutMs = 8000;
    public TransferListener transferListener;
    private final HashMap<String, String> defaultRequestProperties = new HashMap<>();

    public HttpDataSourceFactory() {
    }

    /** Replaces the headers sent with every request. */
    public HttpDataSourceFactory setDefaultRequestProperties(Map properties) {
        defaultRequestProperties.clear();
        if (properties != null) {
            for (Object entryObject : properties.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                defaultRequestProperties.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return this;
    }

    @Override
    public Request createRequest() {
        Request request = new Request(userAgent, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects,
                new HashMap<>(defaultRequestProperties));
        if (transferListener != null) {
            request.j(E_2.of(transferListener));
        }
        return request;
    }
}
