// Stand-in for the runnable Media3's AudioFocusManager posts from its focus listener to the player's
// looper (a kind-switch runnable in the SDK, kind 4 here), imported here as app.tasks.FocusRunnable:
// hands the focus change to the listener the forwarder (app.media.FocusChangeForwarder) wraps. The
// forwarder is a first-commit class, so its public `listener` field is read by name.
package app.tasks;

import android.media.AudioManager;

public final class FocusRunnable implements Runnable {
    public final int focusChange;
    public final int kind;
    public final Object forwarder;

    public FocusRunnable(int focusChange, int kind, Object forwarder) {
        this.focusChange = focusChange;
        this.kind = kind;
        this.forwarder = forwarder;
    }

    @Override
    public void run() {
        Object listener;
        try {
            listener = forwarder.getClass().getField("listener").get(forwarder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("focus forwarder without a listener", e);
        }
        if (listener instanceof AudioManager.OnAudioFocusChangeListener) {
            ((AudioManager.OnAudioFocusChangeListener) listener).onAudioFocusChange(focusChange);
        }
    }
}
