// Stand-in for Media3's AudioRendererEventListener.EventDispatcher, imported here as app.tasks.SessionController:
// posts the audio renderer's events to its listener on the given handler (none without a handler or listener).
package app.tasks;

import android.os.Handler;

public class SessionController {
    public final Handler handler;
    public final app.player.AudioSink listener;
    public final int kind;

    public SessionController(Handler handler, app.player.AudioSink listener, int kind) {
        this.handler = listener == null ? null : handler;
        this.listener = listener;
        this.kind = kind;
    }

    /** The renderer was disabled: reports its final counters. */
    public void disabled(app.player.BufferStats counters) {
        if (handler != null) {
            handler.post(new EventTask(this, counters, 5));
        }
    }
}
