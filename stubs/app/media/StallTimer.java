// Stand-in for the runnable Media3's DefaultAudioSink posts after releasing an audio track (a kind-switch
// runnable in the SDK; kind 12 here), imported here as app.media.StallTimer: tells the sink's listener that
// the track with the given configuration was released.
package app.media;

import app.tasks.AudioSinkListener;
import app.tasks.TrackConfig;

public final class StallTimer implements Runnable {
    public final int kind;
    public final AudioSinkListener listener;
    public final TrackConfig config;

    public StallTimer(int kind, AudioSinkListener listener, TrackConfig config) {
        this.kind = kind;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public void run() {
        listener.onAudioTrackReleased(config);
    }
}
