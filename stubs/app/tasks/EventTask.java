// Stand-in for the event lambdas of Media3's AudioRendererEventListener.EventDispatcher, imported here as
// app.tasks.EventTask: calls the dispatcher's listener. Kinds: (counters, 4) enabled, (counters, 5) disabled,
// (exception, 0) codec error, (name, 3) decoder released, (name, initializedMs, durationMs) decoder initialized.
package app.tasks;

import app.player.BufferStats;

public class EventTask implements Runnable {
    private final SessionController dispatcher;
    private final Object value;
    private final int kind;
    private final long first;
    private final long second;

    public EventTask(SessionController dispatcher, BufferStats counters, int kind) {
        this(dispatcher, counters, kind, 0, 0);
    }

    public EventTask(SessionController dispatcher, Exception error, int kind) {
        this(dispatcher, error, kind, 0, 0);
    }

    public EventTask(SessionController dispatcher, String decoderName, int kind) {
        this(dispatcher, decoderName, kind, 0, 0);
    }

    public EventTask(SessionController dispatcher, String decoderName, long initializedTimestampMs,
                     long initializationDurationMs) {
        this(dispatcher, decoderName, 1, initializedTimestampMs, initializationDurationMs);
    }

    private EventTask(SessionController dispatcher, Object value, int kind, long first, long second) {
        this.dispatcher = dispatcher;
        this.value = value;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        app.player.AudioSink listener = dispatcher.listener;
        // Returns quietly without a listener; Media3 calls its listener without this check.
        if (listener == null) {
            return;
        }
        switch (kind) {
            case 0:
                listener.onAudioCodecError((Exception) value);
                break;
            case 1:
                listener.onAudioDecoderInitialized((String) value, first, second);
                break;
            case 3:
                listener.onAudioDecoderReleased((String) value);
                break;
            case 4:
                listener.onAudioEnabled((BufferStats) value);
                break;
            // Passes the counters unchanged; Media3 brings disabled counters up to date before
            // calling the listener.
            case 5:
                listener.onAudioDisabled((BufferStats) value);
                break;
            default:
                break;
        }
    }
}
