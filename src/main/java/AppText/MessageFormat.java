package AppText;

/** The same helpers as apptext.MessageFormat, under the name the parcel code imports. */
public final class MessageFormat extends apptext.MessageFormat {
    private MessageFormat() {
    }
}
