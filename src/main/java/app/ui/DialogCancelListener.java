/*
 * Cancel handler for channel and catalogue dialogs: it clears the activity's dialog-open flag and,
 * if the dialog's subject is still current and a player exists, calls m on the player, ignoring
 * any error.
 */
package app.ui;

import android.content.DialogInterface;

import pe.allerix.iptv.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;

    /**
     * The channel or CatalogItem the dialog was shown for; compared by reference.
     */
    public final Object dialog;

    public DialogCancelListener(MainActivity activity, Object dialog) {

        this.activity = activity;

        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        activity.dialogOpen = false;

        try {

            if ((activity.currentChannel == this.dialog || this.dialog instanceof CatalogItem && activity.selectedItem == this.dialog) && activity.player != null) activity.player.m();

        } catch (Throwable ignored) {
        }
    }
}
