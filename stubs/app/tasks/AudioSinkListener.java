// Stand-in for Media3's AudioSink.Listener (androidx.media3.exoplayer.audio.AudioSink.Listener), imported here as
// app.tasks.AudioSinkListener; app.tasks.SinkListener implements it. Only the track-released callback is reached.
package app.tasks;

public interface AudioSinkListener {
    default void onAudioTrackReleased(TrackConfig config) {
    }
}
