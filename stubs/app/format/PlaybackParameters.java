// Stand-in for Media3's PlaybackParameters, imported here as app.format.PlaybackParameters (see media.PlaybackRate).
package app.format;

public class PlaybackParameters extends app.playback.PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public PlaybackParameters(float speed, float pitch) {
        super(speed, pitch);
    }
}
