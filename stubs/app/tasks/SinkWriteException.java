// Stand-in for Media3's AudioSink.WriteException (androidx.media3.exoplayer.audio.AudioSink.WriteException), imported here as app.tasks.SinkWriteException.
package app.tasks;

/**
 * Media3 also keeps the write error code.
 */
public class SinkWriteException extends Exception {
    public final app.format.TrackFormat format;
    public final boolean isRecoverable;

    public SinkWriteException(String message, app.format.TrackFormat format, boolean isRecoverable) {
        super(message);
        this.format = format;
        this.isRecoverable = isRecoverable;
    }
}
