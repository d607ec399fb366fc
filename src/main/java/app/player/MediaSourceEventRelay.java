/*
 * Relays load events from one child media source to a host. Each callback first rewrites the
 * window index and period id through resolveMediaPeriod. It then submits a runnable to host.queue,
 * and that runnable later calls the matching method on host.dispatcher. An event whose period does
 * not belong to mediaPeriodHolder is dropped and never queued.
 */
package app.player;

import android.util.Pair;

import java.io.IOException;

import app.dispatch.TaskQueue;
import drm.DrmEventListener;
import loading.LoadResponse;
import source.MediaSourceEventListener;
import source.PeriodId;
import source.RequestSpec;

public final class MediaSourceEventRelay implements MediaSourceEventListener, DrmEventListener {
    public final DelayedReloadTask host;
    public final EpgLoader mediaPeriodHolder;

    /**
     * The holder supplies the periods, uid and window offset that resolveMediaPeriod uses for
     * every event.
     */
    public MediaSourceEventRelay(DelayedReloadTask delayedReloadTask, EpgLoader mediaPeriodHolder) {
        host = delayedReloadTask;
        this.mediaPeriodHolder = mediaPeriodHolder;
    }

    @Override
    public final void a(int windowIndex, PeriodId mediaPeriodId, LoadResponse loadEventInfo) {
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((TaskQueue) host.queue).submit(new PairDispatchRunnable(this, pair, loadEventInfo, 1));
        }
    }

    @Override
    public final void onLoadError(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo, LoadResponse mediaLoadData, IOException error, boolean wasCanceled) {
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        // The runnable's kind 0 later calls the dispatcher's onLoadError, carrying wasCanceled in
        // its boolean field.
        if (pair != null) {
           ((TaskQueue) host.queue).submit(new PlaybackDialogRunnable(this, pair, loadEventInfo, mediaLoadData, error, wasCanceled));
        }
    }

    @Override
    public final void c(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo, LoadResponse mediaLoadData) {
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((TaskQueue) host.queue).submit(new PairCallbackRunnable(this, pair, loadEventInfo, mediaLoadData, 1));
        }
    }

    /**
     * Scans the holder's periods in order and stops at the first one whose windowSequenceNumber
     * equals the event's. On a match, the id is copied with a uid that pairs the holder uid with
     * the original period uid. The window index is always shifted by the holder offset.
     */
    public final Pair<Integer, PeriodId> resolveMediaPeriod(int windowIndex, PeriodId mediaPeriodId) {
        PeriodId mediaPeriodId2;
        EpgLoader mediaPeriodHolder = this.mediaPeriodHolder;
        // A null period id passes through as null and is still forwarded with the shifted index.
        if (mediaPeriodId == null) {
            mediaPeriodId2 = null;
        } else {
            int i = 0;
            while (true) {
                if (i >= mediaPeriodHolder.periods.size()) {
                    mediaPeriodId2 = null;
                    break;
                } else if (((PeriodId) mediaPeriodHolder.periods.get(i)).windowSequenceNumber == mediaPeriodId.windowSequenceNumber) {
                    mediaPeriodId2 = mediaPeriodId.copyWithUid(Pair.create(mediaPeriodHolder.uid, mediaPeriodId.periodUid));
                    break;
                } else {
                    i++;
                }
            }
        }
        // a period that does not belong to this holder is not forwarded
        if (mediaPeriodId != null && mediaPeriodId2 == null) {
            return null;
        }
        // For example, window index 2 with offset 5 is forwarded as 7.
        return Pair.create(windowIndex + mediaPeriodHolder.offset, mediaPeriodId2);
    }

    @Override
    public final void e(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo, LoadResponse mediaLoadData) {
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((TaskQueue) host.queue).submit(new PairCallbackRunnable(this, pair, loadEventInfo, mediaLoadData, 0));
        }
    }

    @Override
    public final void f(int windowIndex, PeriodId mediaPeriodId, LoadResponse mediaLoadData) {
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
            ((TaskQueue) host.queue).submit(new PairDispatchRunnable(this, pair, mediaLoadData, 0));
        }
    }

    @Override
    public final void onLoadStarted(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo, LoadResponse mediaLoadData, int i) {
        // The runnable's kind 0 later calls the dispatcher's onLoadStarted with the resolved pair,
        // both load records and the extra int.
        Pair<Integer, PeriodId> pair = resolveMediaPeriod(windowIndex, mediaPeriodId);
        if (pair != null) {
           ((TaskQueue) host.queue).submit(new PlayerTaskRunnable(this, pair, loadEventInfo, mediaLoadData, i, 0));
        }
    }

}
