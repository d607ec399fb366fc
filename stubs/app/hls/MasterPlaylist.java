// Stand-in for Media3's HlsMultivariantPlaylist
// (androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist), imported here as
// app.hls.MasterPlaylist.
package app.hls;

import java.util.Collections;
import java.util.List;

public final class MasterPlaylist extends HlsPlaylist {
    /** The #EXT-X-STREAM-INF entries, in playlist order. */
    public final List<Variant> variants;

    public MasterPlaylist(String url, List<Variant> variants) {
        super(url);
        this.variants = Collections.unmodifiableList(variants);
    }
}
