// Stand-in for Media3's Log helper as used by AudioFocusManager, imported here as debug.Diagnostics:
// note(value, message) logs a warning with the value appended.
package debug;

public final class Diagnostics {
    private Diagnostics() {
    }

    public static void note(int value, String message) {
        android.util.Log.w("AudioFocusManager", message + value);
    }
}
