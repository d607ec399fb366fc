/*
 * Reacts to each source update by cancelling any queued code-2 task on the owner's playback loop
 * queue and then sending code 22. The source and timer handle arguments are ignored.
 */
package app.player;

import app.dispatch.TaskQueue;
import media.TimerHandle;
import source.BaseSource;
import source.SourceListener;

public final class StateUpdateListener implements SourceListener {
    public final DelayedReloadTask owner;

    public StateUpdateListener(DelayedReloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onSourceUpdated(BaseSource source, TimerHandle timerHandle) {
        TaskQueue queue = ((PlaybackLoop) this.owner.host).taskQueue;
        queue.cancel(2);
        queue.send(22);
    }
}
