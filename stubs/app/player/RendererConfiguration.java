// Stand-in for Media3's RendererConfiguration (androidx.media3.exoplayer.RendererConfiguration), imported here as
// app.player.RendererConfiguration.
package app.player;

public class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration(false);

    public final boolean tunneling;

    public RendererConfiguration(boolean tunneling) {
        this.tunneling = tunneling;
    }
}
