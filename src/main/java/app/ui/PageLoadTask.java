/*
 * A Callable that runs loadPage on a worker thread while the activity's thread-local
 * requestSession holds this task's session, so code reached from loadPage on that thread can read
 * it.
 */
package app.ui;

import java.util.concurrent.Callable;

import pe.allerix.iptv.MainActivity;

public final class PageLoadTask implements Callable {
    public final MainActivity activity;
    public final ExpiringItem session;
    public final String query;
    public final String category;
    public final String type;
    public final String label;

    @Override
    public final Object call() {
        // loadPage receives listType, category, queryId and listQuery, in that order. The local
        // variable names do not follow the constructor parameter names.
        String type = this.query;
        String name = this.category;
        String offset = this.type;
        String limit = this.label;
        MainActivity which = this.activity;
        ThreadLocal<ExpiringItem> target = which.requestSession;
        target.set(this.session);
        try {
            return which.loadPage(type, name, offset, limit);
        } finally {
            // The session is cleared in finally even if loadPage throws, so a reused thread never
            // carries it into its next task.
            target.remove();
        }
    }

    public PageLoadTask(MainActivity activity, ExpiringItem session, String listType, String category, String queryId, String listQuery) {
        this.activity = activity;
        this.session = session;
        this.query = listType;
        this.category = category;
        this.type = queryId;
        this.label = listQuery;
    }
}
