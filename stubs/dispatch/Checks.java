// Stand-in for Media3's Assertions.checkState (androidx.media3.common.util.Assertions), imported here as
// dispatch.Checks.
package dispatch;

public final class Checks {
    private Checks() {
    }

    /** Throws IllegalStateException when expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
