// Stand-in for Media3's MediaPeriodQueue, imported here as app.player.PlayerCore: only the analytics
// collector it reports queue changes to is read.
package app.player;

public class PlayerCore {
    /** The analytics collector (an app.player.events.EventDispatcher). */
    public Object eventCollector;

    public PlayerCore(Object eventCollector) {
        this.eventCollector = eventCollector;
    }
}
