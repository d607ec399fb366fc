package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * UI-thread end of deleting the external backup (BackgroundTask2 kind 28). Kind 0: it was deleted,
 * so the stored backup locations are forgotten, external backup is off and the operation ends.
 * Kind 1: it failed (the worker already cleared the flags); the user is told.
 */
public final class ActionTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActionTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                ((EncryptingEditor) a.prefs.edit()).remove("external_backup_uri_v4071").remove("external_backup_tree_v4150").apply();
                a.externalBackupEnabled = false;
                a.backupOperationRunning.set(false);
                a.showToast("Vanjska kopija je obrisana");
                break;
            default:
                a.showToast("Vanjska kopija nije obrisana");
                break;
        }
        if (!a.isFinishing() && !a.isDestroyed()) {
            a.refreshCurrentScreen();
        }
    }
}
