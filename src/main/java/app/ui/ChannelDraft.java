/*
 * Mutable holder for a channel being edited: name, enabled flag and insertion-ordered entries.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class ChannelDraft {
    public String name;
    public boolean enabled;
    public final LinkedHashMap entries;

    public ChannelDraft() {
        this.name = "";
        this.enabled = false;
        this.entries = new LinkedHashMap();
    }
}
