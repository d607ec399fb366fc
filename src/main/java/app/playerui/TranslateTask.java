package app.playerui;

/** A task posted to the activity (DispatchRunnable mode 7 posts kind 13 when an unlocked media entry was enabled while nothing plays). */
public final class TranslateTask implements Runnable {
    public final int kind;

    public TranslateTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                return;
        }
    }
}
