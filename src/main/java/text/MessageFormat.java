package text;

/** The same helpers as apptext.MessageFormat, under the name the player tasks import. */
public final class MessageFormat extends apptext.MessageFormat {
    private MessageFormat() {
    }
}
