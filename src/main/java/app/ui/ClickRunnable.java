/*
 * Click listener that runs its stored action on each click; both branches of the switch call the
 * same action, so the kind value does not change what a click does.
 */
package app.ui;

import android.view.View;

public final class ClickRunnable implements View.OnClickListener {
    public final int kind;
    public final Runnable action;

    public ClickRunnable(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // The action is read once into a local before dispatch, and a null action would throw a
        // NullPointerException on click.
        Runnable action = this.action;
        switch (kind) {
            case 0:
                action.run();
                break;
            default:
                action.run();
                break;
        }
    }
}
