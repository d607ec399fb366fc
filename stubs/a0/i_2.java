// Stand-in for Media3's HlsManifest (androidx.media3.exoplayer.hls.HlsManifest), referenced here as a0.i_2: the
// manifest a timeline window carries for an HLS stream; a is its media playlist.
package a0;

public class i_2 {
    public final app.hls.MediaPlaylist a;

    public i_2(app.hls.MediaPlaylist mediaPlaylist) {
        this.a = mediaPlaylist;
    }
}
