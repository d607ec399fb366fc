// Stand-in for Media3's AudioBecomingNoisyManager (androidx.media3.exoplayer.AudioBecomingNoisyManager), imported
// here as segment.TsSegmentWriter: registers a receiver for ACTION_AUDIO_BECOMING_NOISY while enabled.
package segment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Registers the receiver for the becoming-noisy broadcast when enabled and unregisters it when
 * disabled; repeats do nothing.
 */
public class TsSegmentWriter {
    public final Context context;
    public final BroadcastReceiver receiver;
    public volatile boolean receiverRegistered;

    public TsSegmentWriter(Context context, BroadcastReceiver receiver) {
        this.context = context.getApplicationContext();
        this.receiver = receiver;
    }

    public void setEnabled(boolean enabled) {
        if (enabled && !receiverRegistered) {
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            receiverRegistered = true;
        } else if (!enabled && receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
