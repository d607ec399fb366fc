package apptext;

/**
 * String building helpers shared by the licence client, the parcel reader and the player tasks.
 * Each append method finishes the builder it is given and returns its text.
 */
public class MessageFormat {
    protected MessageFormat() {
    }

    /** base followed by path, e.g. ("https://host", "/v1/check") gives "https://host/v1/check". */
    public static String resolve(String base, String path) {
        return base + path;
    }

    /** first followed by second; a null part reads "null". */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** prefix, number and suffix in a row, e.g. ("HTTP ", 429, ": busy") gives "HTTP 429: busy". */
    public static String join(String prefix, int number, String suffix) {
        return prefix + number + suffix;
    }

    /** Appends each part in order and returns the whole text of the builder. */
    public static String appendStrings(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Appends the number and then the suffix, and returns the whole text of the builder. */
    public static String appendNumber(StringBuilder builder, int number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends text and then the extra indent, e.g. ("  ", "  ") gives four spaces. */
    public static String appendIndent(StringBuilder builder, String text, String indent) {
        builder.append(text);
        builder.append(indent);
        return builder.toString();
    }
}
