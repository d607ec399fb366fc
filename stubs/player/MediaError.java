// Stand-in for Media3's PlaybackException, imported here as player.MediaError (see media.MediaError).
package player;

public class MediaError extends media.MediaError {
    public MediaError(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
