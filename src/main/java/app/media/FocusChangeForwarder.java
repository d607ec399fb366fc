/*
 * Receives audio-focus changes and redelivers them to a stored listener through a handler on the
 * given handler's looper. Mode 0, used by AudioFocusRequestHolder before API 26, posts a
 * DispatchRunnable that calls the listener. Mode 1 hands the change to a FocusRunnable, which runs
 * inline or is posted.
 */
package app.media;

import app.dispatch.AudioUtils;
import app.tasks.FocusRunnable;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.X2_2;
import com.google.android.gms.internal.ads.zzfq;

public final class FocusChangeForwarder implements AudioManager.OnAudioFocusChangeListener {

    public final int mode;

    public final Handler handler;
    public final AudioManager.OnAudioFocusChangeListener listener;

    public FocusChangeForwarder(X2_2 playbackOwner, Handler handler) {
        this.mode = 1;
        this.listener = playbackOwner;
        Looper looper = handler.getLooper();
        String str = zzfq.a;
        // A new Handler on the caller's looper with no callback, so posted work runs on that
        // looper's thread.
        this.handler = new Handler(looper, (Handler.Callback) null);
    }

    public final void onAudioFocusChange(int i) {
        Handler handler = this.handler;
        switch (this.mode) {
            case 0:
                // The DispatchRunnable in mode 0 calls listener.onAudioFocusChange with the same
                // value.
                AudioUtils.post(handler, new DispatchRunnable(i, 0, this));
                return;
            default:
                FocusRunnable focusRunnable = new FocusRunnable(i, 4, this);
                String str = zzfq.a;
                Looper looper = handler.getLooper();
                // Runs inline on the handler's own thread, otherwise posts; a dead thread drops the change.
                if (looper.getThread().isAlive()) {
                    if (looper == Looper.myLooper()) {
                        focusRunnable.run();
                        return;
                    } else {
                        handler.post(focusRunnable);
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    /**
     * Mode 0 constructor; only the looper of the given handler is kept, not the handler itself.
     */
    public FocusChangeForwarder(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener, Handler handler) {
        this.mode = 0;
        this.listener = onAudioFocusChangeListener;
        Looper looper = handler.getLooper();
        int i = AudioUtils.sdkInt;
        this.handler = new Handler(looper, (Handler.Callback) null);
    }
}
