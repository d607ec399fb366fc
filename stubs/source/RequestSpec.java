// Stand-in for Media3's LoadEventInfo, imported here as source.RequestSpec (see loading.RequestSpec).
package source;

import android.net.Uri;

public class RequestSpec extends loading.RequestSpec {
    public RequestSpec(R.l_2 dataSpec, Uri uri, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        super(dataSpec, uri, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
    }
}
