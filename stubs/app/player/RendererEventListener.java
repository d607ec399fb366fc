// Stand-in for Media3's AudioRendererEventListener (androidx.media3.exoplayer.audio.AudioRendererEventListener),
// imported here as app.player.RendererEventListener: what the renderers factory hands its audio renderers.
package app.player;

public interface RendererEventListener {
}
