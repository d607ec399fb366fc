// Stand-in for Media3's MediaItem.LocalConfiguration (androidx.media3.common.MediaItem.LocalConfiguration),
// imported here as media.StreamUri (read as MediaItem.stream); mediaitem.LocalConfig and L.y_2 extend it.
package media;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class StreamUri {
    public final Uri uri;
    public final String mimeType;
    public final Object drmConfiguration;
    public final List streamKeys;
    public final String customCacheKey;
    /**
     * Typed Object in this stub; Media3 holds an ImmutableList of SubtitleConfiguration and also
     * keeps tag and adsConfiguration fields.
     */
    public final Object subtitleConfigurations;
    public final long imageDurationMs;

    public StreamUri(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, String customCacheKey,
                     Object subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drmConfiguration = drmConfiguration;
        this.streamKeys = streamKeys == null ? Collections.EMPTY_LIST : streamKeys;
        this.customCacheKey = customCacheKey;
        this.subtitleConfigurations = subtitleConfigurations;
        this.imageDurationMs = imageDurationMs;
    }
}
