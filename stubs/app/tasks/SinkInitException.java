// Stand-in for Media3's AudioSink.InitializationException (androidx.media3.exoplayer.audio.AudioSink.InitializationException), imported here as app.tasks.SinkInitException.
package app.tasks;

/**
 * Media3 also keeps the audio track state.
 */
public class SinkInitException extends Exception {
    public final app.format.TrackFormat format;
    public final boolean isRecoverable;

    public SinkInitException(String message, app.format.TrackFormat format, boolean isRecoverable) {
        super(message);
        this.format = format;
        this.isRecoverable = isRecoverable;
    }
}
