// Stand-in for Media3's PlaybackException / ExoPlaybackException, referenced here as L.L_2 (see media.MediaError).
package L;

public class L_2 extends app.media.MediaError {
    public L_2(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
