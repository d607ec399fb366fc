package core;

/** The app's wall clock. */
public final class Clock {
    private Clock() {
    }

    /** Milliseconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
