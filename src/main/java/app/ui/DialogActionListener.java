/*
 * Handles dialog button clicks for MainActivity. The action code given at construction decides
 * whether a click closes the app, opens settings or the license screen, stores a subtitle choice,
 * or starts an erase in the background.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.MainActivity;

/**
 * Dialog button listener for {@link MainActivity}; {@link #action} selects what a click does.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public DialogActionListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // The exit reason is recorded before the task is removed, while the activity still
                // exists.
                activity.recordExitReason("user-exit");
                activity.finishAndRemoveTask();
                return;
            }
            case 1: {
                activity.finish();
                return;
            }
            case 2: {
                activity.openDateTimeSettings();
                return;
            }
            case 3: {
                activity.finishAffinity();
                // Kills the process after finishing every activity in the affinity, so nothing
                // keeps running in the background.
                Process.killProcess(Process.myPid());
                return;
            }
            case 4: {
                // which is the index of the option picked in the dialog. The offset is bumped and
                // the cached cues are cleared so the new mode takes effect.
                activity.movieSubtitleMode = which;
                activity.movieSubtitlePrefMovieOffset++;
                // Locks the cue list itself, as any other code touching it must, before clearing
                // it.
                synchronized (activity.movieSubtitleCues) {
                    activity.movieSubtitleCues.clear();
                }
                dialog.dismiss();
                activity.showToast("Rod spremljen za ovaj film. Kod promjene govornika mo\u017eete promijeniti izbor.");
                return;
            }
            case 5: {
                activity.onErrorDialogExit();
                return;
            }
            case 6: {
                // compareAndSet lets only one backup or erase operation start. A second click
                // while the flag is set only shows a wait toast.
                if (!activity.backupOperationRunning.compareAndSet(false, true)) {
                    activity.showToast("Sa\u010dekajte zavr\u0161etak kopiranja");
                } else {
                    activity.eraseRequested = true;
                    new Thread(new BackgroundTask2(activity, 28), "GG-erase").start();
                }
                return;
            }
            // Any action code other than 0 to 6 opens the license screen.
            default: {
                activity.startActivity(new Intent(activity, LicenseActivityV100.class));
                return;
            }
        }
    }
}
