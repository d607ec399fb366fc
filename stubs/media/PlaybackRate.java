// Stand-in for Media3's PlaybackParameters (androidx.media3.common.PlaybackParameters), imported here as
// media.PlaybackRate. app.playback.PlaybackParameters and app.format.PlaybackParameters extend it in that order.
package media;

public class PlaybackRate {
    public final float speed;
    public final float pitch;

    public PlaybackRate(float speed, float pitch) {
        if (!(speed > 0) || !(pitch > 0)) {
            throw new IllegalArgumentException("speed " + speed + ", pitch " + pitch);
        }
        this.speed = speed;
        this.pitch = pitch;
    }

    public PlaybackRate(float speed) {
        this(speed, 1f);
    }

    /**
     * Float product, truncated, in this stub; Media3 multiplies timeMs by Math.round(speed *
     * 1000), so large times can differ.
     */
    public long getMediaTimeUsForPlayoutTimeMs(long timeMs) {
        return (long) (timeMs * 1000L * speed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaybackRate && ((PlaybackRate) o).speed == speed && ((PlaybackRate) o).pitch == pitch;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(speed) + Float.floatToIntBits(pitch);
    }
}
