// Stand-in for Media3's ExoPlayerImplInternal (the playback thread's loop), imported here as
// app.player.PlaybackLoop: only its handler queue is read.
package app.player;

import app.dispatch.TaskQueue;

public class PlaybackLoop {
    public final TaskQueue taskQueue;

    public PlaybackLoop(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }
}
