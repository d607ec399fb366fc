package app.player;

import android.util.Pair;

import app.player.events.EventDispatcher;
import loading.LoadResponse;
import source.MediaPeriodKey;
import source.RequestSpec;

/**
 * Relays load events to the host listener. Kind 0 reports a canceled load and any other kind a
 * completion, both with the request and the load data. The pair holds the window index and the
 * period key; neither is null-checked.
 */
public final class PairCallbackRunnable implements Runnable {
    public final int kind;
    public final MediaSourceEventRelay relay;
    public final Pair pair;
    public final RequestSpec request;
    public final LoadResponse loadData;

    public PairCallbackRunnable(MediaSourceEventRelay relay, Pair pair, RequestSpec request, LoadResponse loadData, int kind) {
        this.kind = kind;
        this.relay = relay;
        this.pair = pair;
        this.request = request;
        this.loadData = loadData;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    EventDispatcher dispatcher = (EventDispatcher) this.relay.host.listener;
                    Pair pair = this.pair;
                    dispatcher.onLoadCanceled((Integer) pair.first, (MediaPeriodKey) pair.second, this.request, this.loadData);
                    return;
                }
            default:
                {
                    EventDispatcher dispatcher = (EventDispatcher) this.relay.host.listener;
                    Pair pair = this.pair;
                    dispatcher.onLoadCompleted((Integer) pair.first, (MediaPeriodKey) pair.second, this.request, this.loadData);
                    return;
                }
        }
    }
}
