package archive;

/** Loads a catch-up (archive) stream for the activity; TaskRunnable's default kind reports its failure. */
public final class CatchupLoader {
    public final Object activity;

    public CatchupLoader(Object activity) {
        this.activity = activity;
    }
}
