package app.ui;

/**
 * The device profile a portal stream was opened with; its id is stored as the verified device of
 * the playlist (PlayerListener).
 */
public final class PortalAccount {
    public final String id;

    public PortalAccount(String id) {
        this.id = id;
    }
}
