// Stand-in for Media3's AudioRendererEventListener, imported here as app.player.RendererEventListener (the same
// listener as app.player.AudioSink, which it extends).
package app.player;

public interface RendererEventListener extends AudioSink {
}
