// Stand-in for Media3's AudioSink.AudioTrackConfig, imported here as app.tasks.TrackConfig: the configuration
// of a released audio track, handed back to the sink's listener. No field of it is read.
package app.tasks;

public class TrackConfig {
}
