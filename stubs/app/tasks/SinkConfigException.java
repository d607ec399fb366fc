// Stand-in for Media3's AudioSink.ConfigurationException (androidx.media3.exoplayer.audio.AudioSink.ConfigurationException), imported here as app.tasks.SinkConfigException.
package app.tasks;

public class SinkConfigException extends Exception {
    public final app.format.TrackFormat format;
    /**
     * Media3's ConfigurationException has no recoverable flag.
     */
    public final boolean isRecoverable;

    public SinkConfigException(String message, app.format.TrackFormat format, boolean isRecoverable) {
        super(message);
        this.format = format;
        this.isRecoverable = isRecoverable;
    }
}
