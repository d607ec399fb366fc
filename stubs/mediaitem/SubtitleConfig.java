// Stand-in for Media3's MediaItem.SubtitleConfiguration, imported here as mediaitem.SubtitleConfig.
package mediaitem;

import android.net.Uri;

public class SubtitleConfig {
    public final Uri uri;
    public final String mimeType;
    public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final String label;
    public final String id;

    public SubtitleConfig(SubtitleBuilder b) {
        uri = b.uri;
        mimeType = b.mimeType;
        language = b.language;
        selectionFlags = b.selectionFlags;
        roleFlags = b.roleFlags;
        label = b.label;
        id = b.id;
    }
}
