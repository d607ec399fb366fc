/*
 * Handles editor actions for three targets chosen by kind. Kind 0 runs a DispatchTask, kind 1
 * submits the activity's search field text, and any other kind clicks a Button. Every branch
 * returns true, so the action is reported as handled even for the key releases it ignores.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;
import app.tasks.DispatchTask;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    /**
     * Must match kind: a DispatchTask for 0, a MainActivity for 1, and a Button otherwise. Any
     * other type makes the cast throw ClassCastException.
     */
    public final Object target;

    public EditorActionListener(Object o, int i) {
        this.kind = i;
        this.target = o;
    }

    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        Object o = this.target;
        switch (kind) {
            case 0: {
                String[] sharedStrings = MainActivity.stringTable;
                // keyEvent is null for IME actions. A hardware key runs the task once per press
                // (ACTION_DOWN), not again on release.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((DispatchTask) o).run();
                }
                return true;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) o;
                // Uses the same null-or-ACTION_DOWN filter as kind 0, so one press submits once.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mainActivity.submitSearch(mainActivity.searchInput.getText().toString());
                }
                return true;
            }
            default: {
                String[] sharedStrings = MainActivity.stringTable;
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((Button) o).performClick();
                }
                return true;
            }
        }
    }
}
