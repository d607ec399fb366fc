// Stand-in for Media3's HandlerWrapper (androidx.media3.common.util.HandlerWrapper), imported here as
// app.dispatch.TaskQueue: submit = post, send = sendEmptyMessage, cancel = removeMessages.
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

public class TaskQueue {
    public final Handler handler;

    public TaskQueue(Handler handler) {
        this.handler = handler;
    }

    public TaskQueue(Looper looper, Handler.Callback callback) {
        this(new Handler(looper, callback));
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public boolean submit(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean send(int what) {
        return handler.sendEmptyMessage(what);
    }

    public void cancel(int what) {
        handler.removeMessages(what);
    }
}
