// Stand-in for Media3's AudioRendererEventListener.EventDispatcher, imported here as app.tasks.SessionController:
// posts the audio renderer's events to its listener on the given handler (none without a handler or listener).
// host is the listener when it is the player's own component listener (Media3's ExoPlayerImpl.ComponentListener,
// nested here as SessionController.ComponentListener), whose player app.player.TaggedRunnable kinds 1 and 8 update;
// otherwise null.
package app.tasks;

import android.os.Handler;

public class SessionController {
    public final Handler handler;
    public final app.player.AudioSink listener;
    public final int kind;
    public final ComponentListener host;

    public SessionController(Handler handler, app.player.AudioSink listener, int kind) {
        this.handler = listener == null ? null : handler;
        this.listener = listener;
        this.kind = kind;
        this.host = listener instanceof ComponentListener ? (ComponentListener) listener : null;
    }

    /** The player's own renderer event listener; player is the player it reports to. */
    public static class ComponentListener implements app.player.AudioSink {
        public final app.player.PlayerEngine player;

        public ComponentListener(app.player.PlayerEngine player) {
            this.player = player;
        }
    }

    /** The renderer was disabled: reports its final counters. */
    public void disabled(app.player.BufferStats counters) {
        if (handler != null) {
            handler.post(new EventTask(this, counters, 5));
        }
    }
}
