/*
 * On cancel, kind 0 zeroes the activity's pendingSince and kind 1 clears its pendingAction, and
 * both then call onDialogCanceled. Any other kind casts target to an UpdateChecker instead.
 */
package app.ui;

import android.content.DialogInterface;

import java.net.HttpURLConnection;

import pe.allerix.iptv.MainActivity;

/** Cancel listener shared by several dialogs; the kind selects what is reset. */
public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface d) {
        switch (kind) {
            case 0:
                // Kinds 0 and 1 need target to be the MainActivity; any other type throws
                // ClassCastException.
                MainActivity a = (MainActivity) target;
                a.pendingSince = 0L;
                a.onDialogCanceled();
                break;
            case 1:
                ((MainActivity) target).pendingAction = null;
                ((MainActivity) target).onDialogCanceled();
                break;
            default:
                UpdateChecker checker = (UpdateChecker) target;
                // The connection is copied to a local before the null check, so a field cleared in
                // between cannot cause a NullPointerException; a cancel before any connection
                // exists only sets the flag.
                checker.verifying.set(true);
                HttpURLConnection activeConnection = checker.connection;
                if (activeConnection != null) activeConnection.disconnect();
                break;
        }
    }
}
