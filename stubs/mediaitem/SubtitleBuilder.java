// Stand-in for Media3's MediaItem.SubtitleConfiguration.Builder, imported here as mediaitem.SubtitleBuilder.
package mediaitem;

import android.net.Uri;

public class SubtitleBuilder {
    public Uri uri;
    public String mimeType;
    public String language;
    public int selectionFlags;
    public int roleFlags;
    public String label;
    public String id;

    public SubtitleBuilder(Uri uri) {
        this.uri = uri;
    }
}
