/*
 * On dismiss, kind 0 changes no state. Any other kind clears the activity's active dialog, its
 * view and the dialogOpen flag.
 */
package app.ui;

import android.content.DialogInterface;

import pe.allerix.iptv.MainActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;

    public DismissHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                String[] strings = MainActivity.stringTable;
                a.getClass();
                break;
            default:
                // Fields are cleared only when the dismissed dialog is still the active one.
                // Dismissing an older dialog after a newer one opened leaves the newer one's
                // references in place.
                if (d == a.activeDialog) {
                    a.activeDialog = null;
                    a.activeDialogView = null;
                    a.dialogOpen = false;
                }
                break;
        }
    }
}
