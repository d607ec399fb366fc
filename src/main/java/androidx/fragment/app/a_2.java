package androidx.fragment.app;

/** Holds the activity (e) that a deferred playback result belongs to (DeferredSwitchTask, TaskRunnable kind 13). */
public final class a_2 {
    public final Object e;

    public a_2(Object e) {
        this.e = e;
    }
}
