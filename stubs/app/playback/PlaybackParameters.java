// Stand-in for Media3's PlaybackParameters, imported here as app.playback.PlaybackParameters (see media.PlaybackRate).
package app.playback;

public class PlaybackParameters extends media.PlaybackRate {
    public PlaybackParameters(float speed, float pitch) {
        super(speed, pitch);
    }
}
