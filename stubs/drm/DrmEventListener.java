// Stand-in for Media3's DrmSessionEventListener (androidx.media3.exoplayer.drm.DrmSessionEventListener), imported
// here as drm.DrmEventListener. No DRM is used; every callback has an empty default.
package drm;

public interface DrmEventListener {
    default void onDrmSessionAcquired(int windowIndex, source.PeriodId mediaPeriodId, int state) {}

    default void onDrmKeysLoaded(int windowIndex, source.PeriodId mediaPeriodId) {}

    default void onDrmSessionManagerError(int windowIndex, source.PeriodId mediaPeriodId, Exception error) {}

    default void onDrmSessionReleased(int windowIndex, source.PeriodId mediaPeriodId) {}
}
