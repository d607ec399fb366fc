/*
 * Debounces scroll events on a list, so a MainTaskRunnable covering the visible range runs only
 * once scrolling has paused for 950 ms. pending is a one-element array shared with the creator, so
 * this listener and the code holding the array see and cancel the same queued task.
 */
package app.ui;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import app.dispatch2.MainTaskRunnable;
import pe.allerix.iptv.MainActivity;

public final class ScrollDebounceListener implements AbsListView.OnScrollListener {
    public final MainActivity activity;
    public final Runnable[] pending;
    public final Handler handler;
    public final ListView listView;
    public final ArrayList items;

    public ScrollDebounceListener(MainActivity activity, Runnable[] pending, Handler handler, ListView listView, ArrayList items) {
        this.activity = activity;
        this.pending = pending;
        this.handler = handler;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No task is scheduled when nothing is visible, such as for an empty list or before
        // layout.
        if (visibleItemCount <= 0) {
            return;
        }
        // Replace any pending task so it runs only once scrolling has paused
        if (this.pending[0] != null) {
            this.handler.removeCallbacks(this.pending[0]);
        }
        Runnable[] pending = this.pending;
        pending[0] = new MainTaskRunnable(this, listView, items, firstVisibleItem, visibleItemCount);
        // Every scroll event restarts the 950 ms wait, so continuous scrolling keeps postponing
        // the task.
        this.handler.postDelayed(pending[0], 950L);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
