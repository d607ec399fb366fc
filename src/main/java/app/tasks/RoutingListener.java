/*
 * Passes the routed audio device to the owning monitor's receiver when routing changes. A callback
 * is ignored once the owner no longer holds a routing listener, and a null routed device is never
 * passed on.
 */
package app.tasks;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import app.audio.RoutingMonitor;

public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
    public final RoutingMonitor owner;

    public RoutingListener(RoutingMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onRoutingChanged(AudioRouting routing) {
        if (((RoutingListener) owner.routingListener) == null) {
            return;
        }
        AudioDeviceInfo device = routing.getRoutedDevice();
        if (device != null) {
            AudioRouteReceiver receiver = (AudioRouteReceiver) owner.receiver;
            receiver.setRoutedDevice(device);
        }
    }
}
