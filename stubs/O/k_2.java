// Stand-in for Media3's ListenerSet.Event (androidx.media3.common.util.ListenerSet.Event), referenced here as O.k_2:
// an event delivered to one listener.
package O;

public interface k_2 {
    void invoke(Object listener);
}
