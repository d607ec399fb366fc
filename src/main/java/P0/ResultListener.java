package P0;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.ui.PlayVersionCallback;
import update.UpdateInfo;

/**
 * Answer of Google Play's update query for the update check (kind 27, the only kind used): the
 * version code Play offers this device when an update is available or in progress, 0 when Play
 * offers none, -1 when Play could not be asked.
 */
public final class ResultListener implements OnCompleteListener<UpdateInfo> {
    public final Object target;
    public final int kind;

    public ResultListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<UpdateInfo> task) {
        PlayVersionCallback callback = (PlayVersionCallback) target;
        if (task == null || !task.j()) {
            callback.accept(-1L);
            return;
        }
        UpdateInfo info = task.g();
        if (info != null && (info.availability == 2 || info.availability == 3)) {
            callback.accept(info.availableVersionCode);
        } else {
            callback.accept(0L);
        }
    }
}
