/*
 * Delivers one load event to a listener, with kind 0 meaning completion and any other kind meaning
 * start.
 */
package app.player.events;

public final class ListenerCall implements O.k_2 {

    public final EventTime eventTime;
    public final U.f loadInfo;
    public final int kind;

    public ListenerCall(EventTime eventTime, U.f loadEventInfo, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.loadInfo = loadEventInfo;
    }

    @Override
    public final void invoke(Object obj) {
        switch (kind) {
            case 0 -> ((PlayerEventListener) obj).onLoadCompleted(eventTime, loadInfo);
            default -> ((PlayerEventListener) obj).onLoadStarted(eventTime, loadInfo);
        }
    }
}
