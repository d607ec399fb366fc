// Stand-in for Media3's LoadEventInfo (androidx.media3.exoplayer.source.LoadEventInfo), imported here as
// loading.RequestSpec; source.RequestSpec and k0.u_2 extend it in that order.
package loading;

import android.net.Uri;

public class RequestSpec {
    public final R.l_2 dataSpec;
    public final Uri uri;
    public final long elapsedRealtimeMs;
    public final long loadDurationMs;
    public final long bytesLoaded;

    public RequestSpec(R.l_2 dataSpec, Uri uri, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.loadDurationMs = loadDurationMs;
        this.bytesLoaded = bytesLoaded;
    }
}
