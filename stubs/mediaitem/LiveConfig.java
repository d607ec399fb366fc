// Stand-in for Media3's MediaItem.LiveConfiguration, imported here as mediaitem.LiveConfig.
package mediaitem;

public class LiveConfig {
    public final long targetOffsetMs;
    public final long minOffsetMs;
    public final long maxOffsetMs;
    public final float minPlaybackSpeed;
    public final float maxPlaybackSpeed;

    public LiveConfig(LiveBuilder b) {
        targetOffsetMs = b.targetOffsetMs;
        minOffsetMs = b.minOffsetMs;
        maxOffsetMs = b.maxOffsetMs;
        minPlaybackSpeed = b.minPlaybackSpeed;
        maxPlaybackSpeed = b.maxPlaybackSpeed;
    }
}
