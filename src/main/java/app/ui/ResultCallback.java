/*
 * Returns a request's string result to the UI thread. onValue and onError each wrap the body or
 * message, with this callback and the stored index and channel, in a runnable chosen by kind, and
 * post it with runOnUiThread. Kinds above 6 send both outcomes to PlaybackErrorTask.
 */
package app.ui;

import app.dispatch.ListPopulateRunnable;
import app.events.TaskRunnable;
import app.media.DispatchRunnable;
import pe.allerix.iptv.MainActivity;

public final class ResultCallback implements StringCallback {
    public final int kind;
    public final MainActivity activity;
    public final int index;
    public final Channel item;

    public ResultCallback(MainActivity activity, int index, Channel item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
        this.item = item;
    }

    /**
     * Same fields as the first constructor, with item and index in the other order.
     */
    public ResultCallback(MainActivity activity, Channel item, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.index = index;
    }

    private final void ignoreSecond(String s) {}
    private final void ignoreFirst(String s) {}

    @Override
    public void onValue(String body) {
        switch (kind) {
            // Each success kind passes its own code as TaskRunnable's last argument. Kinds 2, 4, 5
            // and 6 use the overload that takes item before index.
            case 0:
                activity.runOnUiThread(new TaskRunnable(this, index, item, body, 0x0a));
                break;
            case 1:
                activity.runOnUiThread(new TaskRunnable(this, index, item, body, 0x0b));
                break;
            case 2:
                activity.runOnUiThread(new TaskRunnable(this, item, index, body, 0x0c));
                break;
            case 3:
                activity.runOnUiThread(new TaskRunnable(this, index, item, body, 0x0e));
                break;
            case 4:
                activity.runOnUiThread(new TaskRunnable(this, item, index, body, 0x0f));
                break;
            case 5:
                activity.runOnUiThread(new TaskRunnable(this, item, index, body, 0x11));
                break;
            case 6:
                activity.runOnUiThread(new TaskRunnable(this, item, index, body, 0x13));
                break;
            // Any kind outside 0–6 hands the body to PlaybackErrorTask with 1; the error path uses
            // the same class with 0.
            default:
                activity.runOnUiThread(new PlaybackErrorTask(this, item, index, body, 1));
                break;
        }
    }

    @Override
    public void onError(String message) {
        switch (kind) {
            // Kinds 0 and 1 drop errors, so nothing is posted to the UI thread when they fail.
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Kinds 2 and 6 share OpenErrorTask, told apart by 1 and 2. Kind 3 passes only the
                // index, not the message.
                activity.runOnUiThread(new OpenErrorTask(message, 1, this));
                break;
            case 3:
                activity.runOnUiThread(new DispatchRunnable(index, 6, this));
                break;
            case 4:
                // Kinds 4 and 5 share ListPopulateRunnable and differ only in the code 0x0a or
                // 0x0b.
                activity.runOnUiThread(new ListPopulateRunnable(this, index, message, 0x0a));
                break;
            case 5:
                activity.runOnUiThread(new ListPopulateRunnable(this, index, message, 0x0b));
                break;
            case 6:
                activity.runOnUiThread(new OpenErrorTask(message, 2, this));
                break;
            default:
                activity.runOnUiThread(new PlaybackErrorTask(this, item, index, message, 0));
                break;
        }
    }
}
