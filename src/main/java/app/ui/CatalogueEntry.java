package app.ui;

/**
 * The catalogue row a live channel was opened from, with the account it belongs to. create_link is
 * asked at most once per entry (createLinkUsed).
 */
public final class CatalogueEntry {
    /** The account (source) of an entry. */
    public static final class Account {
        public final String id;
        public final boolean supportsCreateLink;

        public Account(String id, boolean supportsCreateLink) {
            this.id = id;
            this.supportsCreateLink = supportsCreateLink;
        }
    }

    public final Account account;
    public final Channel channel;
    public boolean createLinkUsed;

    public CatalogueEntry(Account account, Channel channel) {
        this.account = account;
        this.channel = channel;
    }
}
