// Stand-in for kotlinx.coroutines' failed channel result (kotlinx.coroutines.channels.ChannelResult.Failed),
// imported here as volume.VolumeSettingsFailure: what trySend answers when the change was not taken.
package volume;

public class VolumeSettingsFailure {
    public final Throwable cause;

    public VolumeSettingsFailure(Throwable cause) {
        this.cause = cause;
    }
}
