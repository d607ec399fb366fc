/*
 * Holds one channel's name, stream URL, logo URL, group, EPG id, owning source id and enabled
 * flag. Every field is final and set once by the constructor.
 */
package app.ui;

public final class ChannelEntry {
    public final String name;
    public final String url;
    public final String logoUrl;
    public final String groupName;
    public final String epgId;
    public final String sourceId;
    public final boolean enabled;

    public ChannelEntry(String name, String url, String logoUrl, String groupName, String epgId, String sourceId, boolean enabled) {
        this.name = name;
        this.url = url;
        this.logoUrl = logoUrl;
        this.groupName = groupName;
        this.epgId = epgId;
        this.sourceId = sourceId;
        this.enabled = enabled;
    }
}
