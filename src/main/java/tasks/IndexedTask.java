package tasks;

import java.util.concurrent.atomic.AtomicBoolean;

import app.player.TaggedRunnable;
import pe.allerix.iptv.MainActivity;

/**
 * Background image task posted by the media browser (MediaUiTask mode 3). Kind 27 runs the given
 * loader while the request flag is set and the activity is alive; the work itself is the
 * player's TaggedRunnable kind 27, which installs the cancel check around the task.
 */
public final class IndexedTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final AtomicBoolean active;
    public final Runnable task;

    public IndexedTask(int kind, MainActivity activity, AtomicBoolean active, Runnable task) {
        this.kind = kind;
        this.activity = activity;
        this.active = active;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 27:
            default:
                new TaggedRunnable(27, activity, active, task).run();
                return;
        }
    }
}
