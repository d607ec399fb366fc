// Stand-in for the Unity Ads volume-change channel (a kotlinx.coroutines SendChannel of
// com.unity3d.ads.core.data.datasource.VolumeSettingsChange), imported here as
// volume.VolumeSettingsRepository.
package volume;

public interface VolumeSettingsRepository {
    /** Hands change over if that can be done now; otherwise answers a VolumeSettingsFailure. */
    Object trySend(Object change);

    /** Hands change over, waiting until the channel takes it. */
    void send(Object change) throws InterruptedException;
}
