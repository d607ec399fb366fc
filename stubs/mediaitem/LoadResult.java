// Stand-in for Media3's MediaItem (androidx.media3.common.MediaItem), imported here as mediaitem.LoadResult.
package mediaitem;

import android.net.Uri;

import java.util.Collections;

public class LoadResult extends media.LoadResult {
    public LoadResult(String mediaId, ClippingProperties clippingConfiguration, LocalConfig localConfiguration,
                      LiveConfig liveConfiguration, Object mediaMetadata, Object requestMetadata) {
        super(mediaId, clippingConfiguration, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata);
    }

    /** MediaItem.fromUri: an item with only its URI set. */
    public static LoadResult fromUri(Uri uri) {
        // Subtitle configurations are null in this stub; Media3's fromUri gives an empty list.
        return new LoadResult("", new ClippingProperties(new ClippingBuilder()),
                new LocalConfig(uri, null, null, Collections.EMPTY_LIST, null, null, -9223372036854775807L),
                new LiveConfig(new LiveBuilder()), ItemMetadata.EMPTY, RequestInfo.EMPTY);
    }
}
