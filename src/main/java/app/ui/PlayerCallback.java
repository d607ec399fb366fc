/*
 * StringCallback that moves both outcomes onto the UI thread for one channel. onValue posts a
 * DeferredAction carrying the value and the channel, of kind 1 for mode 0 and kind 4 otherwise.
 * onError posts an OpenErrorTask with mode 0 or 3, which toasts the general or the external-player
 * failure text. Because each path goes through runOnUiThread, the callback may be called from any
 * thread.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class PlayerCallback implements StringCallback {
    public final int mode;
    public final MainActivity activity;
    public final Channel channel;

    public PlayerCallback(int mode, MainActivity mainActivity, Channel channel) {
        this.mode = mode;
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final void onValue(String value) {
        switch (this.mode) {
            case 0:
                DeferredAction action = new DeferredAction(1, this, value, this.channel);
                this.activity.runOnUiThread(action);
                return;
            default:
                DeferredAction action2 = new DeferredAction(4, this, value, this.channel);
                this.activity.runOnUiThread(action2);
                return;
        }
    }

    @Override
    public final void onError(String value) {
        switch (this.mode) {
            case 0:
                OpenErrorTask task = new OpenErrorTask(value, 0, this);
                this.activity.runOnUiThread(task);
                return;
            default:
                OpenErrorTask task2 = new OpenErrorTask(value, 3, this);
                this.activity.runOnUiThread(task2);
                return;
        }
    }
}
