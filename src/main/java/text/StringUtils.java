package text;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A builder already holding text and separator, ready for the next part, e.g.
     * startBuilder("Radio", " • ").append("Jazz") reads "Radio • Jazz".
     */
    public static StringBuilder startBuilder(String text, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(separator);
        return builder;
    }
}
