// Stand-in for the Kotlin compiler's string-template helper, reached here as
// app.layout.LayoutFactory.concat (ChannelListAdapter3): the parts joined in order.
package app.layout;

public final class LayoutFactory {
    private LayoutFactory() {
    }

    public static String concat(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) text.append(part);
        return text.toString();
    }
}
