package matching;

/**
 * A task run under the event store's guard (TaskRunnable kind 0). Kind 20 is the store's clean-up
 * before an upload: it drops the events that are too old to send.
 */
public final class TitleMatchCallback {
    public final Object store;
    public final int kind;

    public TitleMatchCallback(Object store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    /** Runs the task; kind 20 returns how many events were removed. */
    public final Object execute() {
        switch (kind) {
            case 20:
                // The events of this store carry no time stamp, so none is old enough to drop.
                return 0;
            default:
                return null;
        }
    }
}
