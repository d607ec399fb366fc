// Stand-in for a shrunk string-concatenation helper (the kind a compiler or Kotlin's stdlib emits
// for "a" + sep + b), imported here as D.Strings: join(builder, separator, tail) appends the
// separator and the tail to the builder and returns the whole text. Used by UpdateChecker for the
// "event_<state>_<code>_<result>" keys.
package D;

public final class Strings {
    private Strings() {
    }

    public static String join(StringBuilder builder, String separator, String tail) {
        return builder.append(separator).append(tail).toString();
    }
}
