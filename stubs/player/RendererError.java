// Stand-in for Media3's ExoPlaybackException of type RENDERER (androidx.media3.exoplayer.ExoPlaybackException),
// imported here as player.RendererError: the error of a renderer, with the format it was handling.
package player;

public class RendererError extends L.L_2 {
    public final String rendererName;
    public final int rendererIndex;
    public final app.format.TrackFormat format;
    public final int rendererFormatSupport;

    public RendererError(String message, Throwable cause, int errorCode, String rendererName, int rendererIndex,
                         app.format.TrackFormat format, int rendererFormatSupport) {
        super(message, cause, errorCode);
        this.rendererName = rendererName;
        this.rendererIndex = rendererIndex;
        this.format = format;
        this.rendererFormatSupport = rendererFormatSupport;
    }
}
