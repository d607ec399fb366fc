// Stand-in for Media3's PlayerId (androidx.media3.exoplayer.analytics.PlayerId), imported here as
// app.player.events.ResourceHolder: identifies the player a renderer or sink works for.
package app.player.events;

public class ResourceHolder {
    public static final ResourceHolder UNSET = new ResourceHolder("");

    public final String name;

    public ResourceHolder(String name) {
        this.name = name;
    }
}
