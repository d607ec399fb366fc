// Stand-in for Media3's LoadEventInfo, referenced here as k0.u_2 (see loading.RequestSpec).
package k0;

import android.net.Uri;

public class u_2 extends source.RequestSpec {
    public u_2(R.l_2 dataSpec, Uri uri, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        super(dataSpec, uri, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
    }
}
