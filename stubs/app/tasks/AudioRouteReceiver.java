// Stand-in for Media3's AudioCapabilitiesReceiver (androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver),
// imported here as app.tasks.AudioRouteReceiver: it is told the device audio is routed to.
package app.tasks;

import android.media.AudioDeviceInfo;

public class AudioRouteReceiver {
    public AudioDeviceInfo routedDevice;

    public void setRoutedDevice(AudioDeviceInfo routedDevice) {
        this.routedDevice = routedDevice;
    }
}
