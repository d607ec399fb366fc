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
        UpdateChecker kotlin = owner;
        View kotlinUtils = anchor;

        // Focus returns only if the anchor is still attached. The dialog reference is cleared
        // either way.
        if (kotlinUtils != null) {
            {
                if (kotlinUtils.isAttachedToWindow()) kotlinUtils.requestFocus();
            }
        }
        kotlin.dialog = null;
    }
}
