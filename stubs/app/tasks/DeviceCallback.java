// Stand-in for Media3's DefaultAudioSink.OnRoutingChangedListenerApi24, imported here as app.tasks.DeviceCallback:
// keeps the preferred output device.
package app.tasks;

import android.media.AudioDeviceInfo;

public class DeviceCallback {
    public AudioDeviceInfo preferredDevice;

    public void setPreferredDevice(AudioDeviceInfo device) {
        this.preferredDevice = device;
    }
}
