/*
 * Handles a click in one of several dialogs, with the action code given at construction choosing
 * the behavior and setting how the three untyped fields are cast. Action 0 saves a chosen profile
 * under a preference key. Action 1 switches the app language and recreates the activity. Action 2
 * removes a stored deleted-groups filter and refreshes the screen. Any other code handles an
 * update prompt. Each branch casts its fields, so a caller must pass objects of the types that
 * branch expects or onClick throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

import pe.allerix.iptv.MainActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    /**
     * Codes 0, 1 and 2 have their own branches; every other value takes the update-prompt branch.
     */
    public final int action;

    /**
     * A MainActivity for actions 0 to 2, an UpdateChecker for any other action.
     */
    public final Object target;

    /**
     * Action 0: the preference key to write; 1: the array of language codes; 2: the group name;
     * otherwise a StreamInfo.
     */
    public final Object payload;

    /**
     * Action 0: the ChannelEntry list shown after the clearing row; 1: the language labels for the
     * toast; 2: the second argument of buildDeletedGroupsKey; otherwise the outcome whose status
     * picks the update path.
     */
    public final Object options;

    public ActionClickListener(int action, Object target, Object payload, Object options) {

        this.action = action;

        this.target = target;

        this.payload = payload;

        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (action) {

            case 0:

                MainActivity activity = (MainActivity) target;

                EncryptingEditor prefsEditor = (EncryptingEditor) activity.prefs.edit();

                // First entry clears the profile choice
                String portalId = which == 0 ? "" : ((ChannelEntry) ((List) options).get(which - 1)).name;

                // Rows are offset by one for the clearing row, so tapping row 2 stores the name of
                // list element 1, and row 0 stores an empty string.
                prefsEditor.putString((String) payload, portalId);

                prefsEditor.apply();

                dialog.dismiss();

                activity.showToast("Profil spremljen za ovaj server");

                break;

            case 1:

                activity = (MainActivity) target;

                String languageCode = ((String[]) payload)[which];

                // The toast, dismissal and recreate happen only when applyLanguage returns true;
                // otherwise the dialog stays open.
                if (activity.applyLanguage(languageCode)) {

                    activity.showToast("Jezik: " + ((String[]) options)[which]);

                    dialog.dismiss();

                    activity.recreate();
                }

                break;

            case 2:

                activity = (MainActivity) target;

                EncryptingEditor deletePrefsEditor = (EncryptingEditor) activity.prefs.edit();

                String groupName = (String) payload;

                String deletedGroupsKey = MainActivity.buildDeletedGroupsKey(groupName, (String) options);

                deletePrefsEditor.remove(deletedGroupsKey);

                deletePrefsEditor.apply();

                // resetDeletedGroups gets the same group name only after the key removal has been
                // applied.
                activity.resetDeletedGroups(groupName);

                activity.showToast("Filter obrisanih grupa je uklonjen. Osvježi server.");

                activity.refreshCurrentScreen();

                break;

            default:

                UpdateChecker updateChecker = (UpdateChecker) target;

                StreamInfo streamInfo = (StreamInfo) payload;

                // The same addedAt value is reported here and, on status 3, saved under
                // pending_code.
                updateChecker.trackEvent(streamInfo.addedAt, "update_clicked", "ok");

                // Status 3 goes through the activity's update check; any other status calls
                // startDownload with the stream info.
                if (((result.Outcome) options).status == 3) {

                    updateChecker.prefs.edit().putLong("pending_code", streamInfo.addedAt).putLong("pending_from", 53650L).apply();

                    ActivityHolder holder = updateChecker.host;

                    activity = holder.activity;

                    if (activity.hasPendingUpdate()) {

                        activity.resumePendingUpdate();

                    } else if (activity.hasPendingUpdate()) {

                        activity.resumePendingUpdate();

                    } else if (!activity.updateCheckRunning) {

                        L.e_2 source = activity.player;

                        if (source != null && source.k()) {

                        } else {

                            try {

                                // The manager is created once and its listener registered only
                                // then, so repeated clicks never register it twice.
                                if (activity.appUpdateManager == null) {

                                    activity.appUpdateManager = UpdateManagers.create(activity);

                                    activity.appUpdateManager.c(activity.updateListener);
                                }

                                // The flag is set before the request so another click skips this
                                // block; the catch resets it, so after a failure the user can try
                                // again.
                                activity.updateCheckRunning = true;

                                activity.appUpdateManager.b().k(new MainActivityCallbacks(activity, 4));

                            } catch (Throwable e) {

                                activity.updateCheckRunning = false;

                                activity.showToast("Ne mogu provjeriti Play ažuriranje.");
                            }
                        }
                    }

                } else {

                    updateChecker.startDownload(streamInfo);
                }

                break;
        }
    }
}
