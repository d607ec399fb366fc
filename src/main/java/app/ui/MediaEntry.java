/*
 * Plain mutable holder for one media item's name, links, flags, type and progress fields.
 */
package app.ui;

public final class MediaEntry {
    public String name;
    public String url;
    public String image;
    public boolean enabled;
    public boolean locked;
    public int type;
    public long lastUpdated;
    public boolean paused;
    public long watchedMs;
}
