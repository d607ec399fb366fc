// Stand-in for DecoderAudioRenderer.AudioSinkListener (Media3's AudioSink.Listener for a decoder audio renderer),
// imported here as app.tasks.SinkListener: the sink's link back to its renderer.
package app.tasks;

public class SinkListener implements AudioSinkListener {
    public final Object renderer;

    public SinkListener(Object renderer) {
        this.renderer = renderer;
    }
}
