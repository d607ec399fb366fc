/*
 * Listens for the broadcast sent when audio output is about to become noisy, such as when
 * headphones are unplugged. On that action it queues a DispatchTask of kind 2 on executor. The
 * response therefore runs on that queue rather than inside onReceive. Every other broadcast action
 * is ignored.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.dispatch.DispatchTask;
import app.dispatch.TaskQueue;
import segment.TsSegmentWriter;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    public final TranslateTask callback;
    public final TaskQueue executor;
    public final TsSegmentWriter owner2;

    public NoisyAudioReceiver(TsSegmentWriter owner, TaskQueue executor, TranslateTask callback) {
        super();
        owner2 = owner;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            DispatchTask noisyTask = new DispatchTask(this, 2);
            executor.submit(noisyTask);
        }
    }

}
