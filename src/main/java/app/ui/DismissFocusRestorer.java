/*
 * When the dialog is dismissed, focus goes back to the anchor view if it is still attached, and
 * then the owner's dialog reference is cleared.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

// Returns focus to the anchor view once the dialog closes
public final class DismissFocusRestorer implements DialogInterface.OnDismissListener {
    public final UpdateChecker owner;
    public final View anchor;

    public DismissFocusRestorer(UpdateChecker owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;

    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (anchor != null) {
            {
                // The attachment check skips views that were removed while the dialog was open.
                if (anchor.isAttachedToWindow()) anchor.requestFocus();
            }
        }
        owner.dialog = null;
    }
}
