package watchers;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import pe.allerix.iptv.MainActivity;

/**
 * Watches a search input. Typing on the on-screen keyboard does not pass dispatchKeyEvent, so
 * each edit is recorded as key input (lastKeyTime), as a remote key press would be.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final int mode;

    public SearchTextWatcher(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            default:
                activity.lastKeyTime = SystemClock.elapsedRealtime();
                return;
        }
    }
}
