// Stand-in for Media3's HlsMultivariantPlaylist.Variant
// (androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist.Variant), imported here as
// app.hls.Variant.
package app.hls;

import android.net.Uri;

public final class Variant {
    /** The variant's media playlist URL, resolved against the master playlist's URI. */
    public final Uri url;

    public Variant(Uri url) {
        this.url = url;
    }
}
