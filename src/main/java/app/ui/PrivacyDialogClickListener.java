/*
 * Carries out the confirmed action of a privacy dialog button, chosen by mode. Mode 0 clears all
 * of the app's user data through ActivityManager. Any other mode opens the system document picker
 * so the user can save a JAR with a suggested sources file name. That picker is started for a
 * result, and a toast appears if no app can handle the request.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import pe.allerix.iptv.PrivacyActivityV100;

public final class PrivacyDialogClickListener implements DialogInterface.OnClickListener {
        public final int mode;
        public final PrivacyActivityV100 activity;

        public PrivacyDialogClickListener(PrivacyActivityV100 activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            final PrivacyActivityV100 activity = this.activity;
            switch (mode) {
                case 0: {
                    ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                    return;
                }
                default: {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                            .setType("application/java-archive")
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .putExtra(Intent.EXTRA_TITLE, "jlayer-1.0.1-sources.jar");
                    try {
                        // The chosen document comes back to the activity's onActivityResult tagged
                        // 145; nothing is written to it here.
                        activity.startActivityForResult(intent, 145);
                    } catch (ActivityNotFoundException unsupported) {
                        Toast.makeText(activity, "Odabir datoteka nije dostupan; izvorni kod je priložen izdanju.", Toast.LENGTH_LONG)
                                .show();
                    }
                    return;
                }
            }
        }
    }
