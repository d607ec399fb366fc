/*
 * Relays format-change and data-discard events for one media period to the host listener. Kind 0
 * reports a format change and every other kind a discard. Both branches unpack the pair as a
 * window index and a period key. Only the format-change branch checks the key, throwing
 * NullPointerException when it is null; the discard branch passes it on unchecked.
 */
package app.player;

import android.util.Pair;

import java.util.Objects;

import app.player.events.EventDispatcher;
import loading.LoadResponse;
import source.MediaPeriodKey;

public final class PairDispatchRunnable implements Runnable {
    public final int kind;
    public final MediaSourceEventRelay owner;
    public final Pair pair;
    public final LoadResponse loadData;

    public PairDispatchRunnable(MediaSourceEventRelay owner, Pair pair, LoadResponse loadData, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.pair = pair;
        this.loadData = loadData;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    EventDispatcher dispatcher = (EventDispatcher) this.owner.host.listener;
                    Pair pair = this.pair;
                    // Unboxing throws if the pair holds a null window index.
                    int windowIndex = (Integer) pair.first;
                    MediaPeriodKey periodKey = (MediaPeriodKey) pair.second;
                    Objects.requireNonNull(periodKey);
                    dispatcher.onFormatChanged(windowIndex, periodKey, this.loadData);
                    return;
                }
            default:
                {
                    EventDispatcher dispatcher = (EventDispatcher) this.owner.host.listener;
                    Pair pair = this.pair;
                    dispatcher.onDataDiscarded((Integer) pair.first, (MediaPeriodKey) pair.second, this.loadData);
                    return;
                }
        }
    }
}
