// Stand-in for Media3's AudioRendererEventListener (androidx.media3.exoplayer.audio.AudioRendererEventListener),
// imported here as app.player.AudioSink; app.player.RendererEventListener is the same listener. Every callback
// has an empty default.
package app.player;

public interface AudioSink {
    default void onAudioEnabled(BufferStats counters) {}

    default void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    default void onAudioInputFormatChanged(app.format.TrackFormat format, DecoderInfo decoderReuseEvaluation) {}

    default void onAudioCodecError(Exception audioCodecError) {}

    default void onAudioDecoderReleased(String decoderName) {}

    default void onAudioDisabled(BufferStats counters) {}
}
