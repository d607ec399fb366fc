package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Posted on the background handler after a failed or partial catalogue refresh. Kind 8 queues the
 * list among the pending smart sources, so it is refreshed again once its pause ends (the work is
 * MainActivityTask3's case 8).
 */
public final class ListStateTask implements Runnable {
    public final MainActivity activity;
    public final String listId;
    public final int kind;

    public ListStateTask(MainActivity activity, String listId, int kind) {
        this.activity = activity;
        this.listId = listId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
            default:
                new MainActivityTask3(activity, listId, 8).run();
                return;
        }
    }
}
