// Stand-in for the Kotlin compiler's string-concatenation helper (a StringBuilder started from two
// strings, or two strings joined), imported here as AppText.StringConcat.
package AppText;

public final class StringConcat {
    private StringConcat() {
    }

    /** A builder holding first then second, for the caller to append more. */
    public static StringBuilder builderOf(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
