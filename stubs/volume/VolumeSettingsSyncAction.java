// Stand-in for the Unity Ads suspend block that delivers a volume change (kotlinx.coroutines suspend lambda
// calling SendChannel.send), imported here as volume.VolumeSettingsSyncAction.
package volume;

import kotlin.jvm.functions.Function2;

public class VolumeSettingsSyncAction implements Function2 {
    public final VolumeSettingsRepository repository;
    public final Object change;
    public final Object continuation;

    public VolumeSettingsSyncAction(VolumeSettingsRepository repository, Object change, Object continuation) {
        this.repository = repository;
        this.change = change;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        try {
            repository.send(change);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while delivering a volume change", e);
        }
        return null;
    }
}
