// Stand-in for Media3's MediaSource.Factory (androidx.media3.exoplayer.source.MediaSource.Factory), referenced here
// as k0.B_2: e = createMediaSource(item); c sets a factory-wide option and returns the factory.
package k0;

public interface B_2 {
    B_2 c(d0.v_2 option);

    E_2 e(L.D_2 mediaItem);
}
