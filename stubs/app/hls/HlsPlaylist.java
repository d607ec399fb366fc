// Stand-in for Media3's HlsPlaylist (androidx.media3.exoplayer.hls.playlist.HlsPlaylist), imported
// here as app.hls.HlsPlaylist: what app.hls.PlaylistParser returns.
package app.hls;

public abstract class HlsPlaylist {
    /** The URI the playlist was read from; relative URLs in it resolve against this. */
    public final String url;

    protected HlsPlaylist(String url) {
        this.url = url;
    }
}
