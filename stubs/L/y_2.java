// Stand-in for Media3's MediaItem.LocalConfiguration, referenced here as L.y_2 (a = uri, b = mimeType).
package L;

import android.net.Uri;

import java.util.List;

public class y_2 extends mediaitem.LocalConfig {
    public final Uri a;
    public final String b;

    public y_2(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, String customCacheKey,
               Object subtitleConfigurations, long imageDurationMs) {
        super(uri, mimeType, drmConfiguration, streamKeys, customCacheKey, subtitleConfigurations, imageDurationMs);
        this.a = uri;
        this.b = mimeType;
    }
}
