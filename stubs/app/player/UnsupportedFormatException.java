// Stand-in for Media3's ExoPlaybackException of type RENDERER (androidx.media3.exoplayer.ExoPlaybackException),
// imported here as app.player.UnsupportedFormatException; it is a player.RendererError.
package app.player;

public class UnsupportedFormatException extends player.RendererError {
    public final boolean isRecoverable;

    public UnsupportedFormatException(String message, Throwable cause, int errorCode, String rendererName,
                                      int rendererIndex, app.format.TrackFormat format, int formatSupport,
                                      boolean isRecoverable) {
        super(message, cause, errorCode, rendererName, rendererIndex, format, formatSupport);
        this.isRecoverable = isRecoverable;
    }
}
