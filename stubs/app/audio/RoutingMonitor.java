// Stand-in for Media3's AudioCapabilitiesReceiver routing part, imported here as app.audio.RoutingMonitor: holds
// the routing listener while attached (null once detached) and the receiver that is told the routed device.
package app.audio;

public class RoutingMonitor {
    public volatile Object routingListener;
    public volatile Object receiver;

    public RoutingMonitor(Object receiver) {
        this.receiver = receiver;
    }

    public void attach(Object routingListener) {
        this.routingListener = routingListener;
    }

    public void detach() {
        this.routingListener = null;
    }
}
