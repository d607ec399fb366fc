// Stand-in for Media3's MediaItem.LocalConfiguration, imported here as mediaitem.LocalConfig.
package mediaitem;

import android.net.Uri;

import java.util.List;

public class LocalConfig extends media.StreamUri {
    public LocalConfig(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, String customCacheKey,
                       Object subtitleConfigurations, long imageDurationMs) {
        super(uri, mimeType, drmConfiguration, streamKeys, customCacheKey, subtitleConfigurations, imageDurationMs);
    }
}
