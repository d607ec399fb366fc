// Stand-in for Guava's MathPreconditions (com.google.common.math.MathPreconditions), referenced here as
// v4.f: d = checkNonNegative.
package v4;

public final class f {
    private f() {
    }

    public static long d(long x, String role) {
        if (x < 0) {
            throw new IllegalArgumentException(role + " (" + x + ") must be >= 0");
        }
        return x;
    }
}
