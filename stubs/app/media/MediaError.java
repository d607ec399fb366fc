// Stand-in for Media3's PlaybackException, imported here as app.media.MediaError (see media.MediaError).
package app.media;

public class MediaError extends player.MediaError {
    public MediaError(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
