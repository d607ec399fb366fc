// Stand-in for Media3's MediaSourceList (the player's list of media source holders), imported here as
// app.player.DelayedReloadTask: holds the playback thread's handler queue, the analytics listener and
// event dispatcher, and the internal player that owns it.
package app.player;

public class DelayedReloadTask {
    /** The playback thread's handler (an app.dispatch.TaskQueue). */
    public Object queue;
    /** The analytics collector events are forwarded to. */
    public Object listener;
    /** The event dispatcher load events are forwarded to. */
    public Object dispatcher;
    /** The internal player that owns this list (a PlaybackLoop). */
    public Object host;

    public DelayedReloadTask(Object host, Object listener, Object queue) {
        this.host = host;
        this.listener = listener;
        this.dispatcher = listener;
        this.queue = queue;
    }
}
