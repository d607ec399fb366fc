/*
 * Handles the privacy screen's buttons, chosen by an action code fixed at construction. Action 0
 * raises a stored privacy revision counter. It then inspects the consent SDK's form provider and
 * consent info, and either posts a runnable wrapping a PrivacyConsentHandler or passes that
 * handler to a form, sometimes starting a consent info request as well. Action 1 opens the privacy
 * policy, falling back to a dialog. Action 2 shows the bundled JLayer license in a scrollable
 * dialog. Action 3 asks for confirmation before wiping app data. Any other code finishes the
 * activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.consent_sdk.j_2;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbe;
import com.google.android.gms.internal.consent_sdk.zzbj;
import com.google.android.gms.internal.consent_sdk.zzbk;
import com.google.android.gms.internal.consent_sdk.zzbl;
import com.google.android.gms.internal.consent_sdk.zzbm;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzcz;
import com.google.android.gms.internal.consent_sdk.zzh;
import com.google.android.gms.internal.consent_sdk.zzi;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.gms.internal.consent_sdk.zzv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.internal.consent_sdk.r_2;
import consent.ConsentOptions;
import pe.allerix.iptv.PrivacyActivityV100;

public final class PrivacyClickListener implements View.OnClickListener {
        public final int action;
        public final PrivacyActivityV100 activity;

        public PrivacyClickListener(PrivacyActivityV100 activity, int action) {
            this.action = action;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            final PrivacyActivityV100 activity = this.activity;
            switch (action) {
                case 0: {
                    SharedPreferences.Editor editor = EncryptedPreferences.getInstance(activity).edit();
                    // The revision is read and raised before the consent flow runs, so each press
                    // adds one however that flow ends: a stored 4 becomes 5.
                    long revision = InterstitialAdManager.readPrivacyRevision(activity) + 1L;
                    // The cast requires EncryptedPreferences' editor to be an EncryptingEditor.
                    // The value is put on its delegate, and apply() is then called on the wrapper.
                    EncryptingEditor preferenceEditor = (EncryptingEditor) editor;
                    preferenceEditor.delegate.putLong("ad_privacy_revision_v135", revision);
                    preferenceEditor.apply();
                    // Every branch below hands this one handler, built with mode 1, to whichever
                    // runnable or form call is chosen.
                    PrivacyConsentHandler listener = new PrivacyConsentHandler(activity, 1);
                    zzbq formProvider = zza.a(activity).c();
                    zzcz.a();
                    zzj consentInfo = zza.a(activity).b();
                    // With no consent info object, the flow ends after zzbj is posted.
                    if (consentInfo == null) {
                        zzcz.a.post(new zzbj(listener));
                    } else if (consentInfo.c.c.get() != null || consentInfo.b() == 2) {
                        if (consentInfo.b() == 2) {
                            zzcz.a.post(new zzbl(listener));
                        } else {
                            zzbe form = formProvider.d.get();
                            // With no form held in d, zzbm is posted. Otherwise form.a receives
                            // the activity and listener, and formProvider.a() is queued on its
                            // executor b.
                            if (form == null) {
                                zzcz.a.post(new zzbm(listener));
                            } else {
                                form.a(activity, listener);
                                Runnable runnable = () -> formProvider.a();
                                formProvider.b.execute(runnable);
                            }
                        }
                    } else {
                        // Otherwise zzbk is posted first. Then, if d() is true and h does not mark
                        // a request as running, h is set under lock e. A zzv request is built from
                        // the loader, the options i and the zzh/zzi callbacks, and run on the
                        // loader's executor.
                        zzcz.a.post(new zzbk(listener));
                        if (consentInfo.d()) {
                            boolean requestRunning;
                            synchronized (consentInfo.e) {
                                requestRunning = consentInfo.h;
                            }
                            if (!requestRunning) {
                                synchronized (consentInfo.e) {
                                    consentInfo.h = true;
                                }
                                ConsentOptions parameters = consentInfo.i;
                                zzh onSuccess = new zzh(consentInfo);
                                zzi onFailure = new zzi(consentInfo);
                                r_2 loader = consentInfo.b;
                                zzv request = new zzv(loader, activity, parameters, onSuccess, onFailure);
                                ((j_2) loader.c).execute(request);
                                return;
                            }
                        }
                        consentInfo.d();
                        synchronized (consentInfo.e) {}
                    }
                    return;
                }
                case 1: {
                    try {
                        // Starting the view intent throws when no app can handle it. In that case
                        // the catch shows the policy and contact addresses as text in a dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy/")));
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("Politika privatnosti: https://vendor.example/privacy/\nKontakt: privacy@vendor.example")
                                .setPositiveButton("U redu", null)
                                .show();
                    }
                    return;
                }
                case 2: {
                    // Try-with-resources closes both streams. An IOException while opening or
                    // reading the asset ends in a toast instead of the dialog.
                    try (InputStream license = activity.getAssets().open("licenses/JLayer-LGPL-2.0.txt");
                         ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[4096];
                        // The asset is copied in 4096-byte chunks until read returns -1. Only
                        // count bytes are written each time, so a short final read adds no
                        // leftover buffer bytes.
                        for (int count; (count = license.read(buffer)) != -1; )
                            output.write(buffer, 0, count);

                        TextView text = new TextView(activity);
                        // The license text is decoded as UTF-8 and placed after a fixed header
                        // describing the library and the offer of source.
                        text.setText("JLayer 1.0.1 — JavaZoom\n"
                                + "MPEG Layer I/II audio decoder; unmodified library.\n"
                                + "GNU Library GPL version 2 or later.\n"
                                + "Source and a buildable player project are supplied with this release. "
                                + "You may replace and rebuild this library.\n\n"
                                + output.toString("UTF-8"));
                        text.setPadding(24, 12, 24, 12);
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(text);
                        // The positive button starts the save-source flow through
                        // PrivacyDialogClickListener mode 1; the negative button only closes the
                        // dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle("JLayer — licenca i izvorni kod")
                                .setView(scroll)
                                .setPositiveButton("Spremi izvorni kod",
                                        new PrivacyDialogClickListener(activity, 1))
                                .setNegativeButton("Zatvori", null)
                                .show();
                    } catch (IOException e) {
                        Toast.makeText(activity, "Licenca trenutačno nije dostupna", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case 3: {
                    // No data is wiped here. Only the positive button, through
                    // PrivacyDialogClickListener mode 0, clears the data; cancelling leaves
                    // everything as it was.
                    new AlertDialog.Builder(activity)
                            .setTitle("Izbrisati podatke?")
                            .setMessage("Uklonit će se sve lokalne liste, postavke i cache ove aplikacije. "
                                    + "Ručne kopije na USB-u ili u Dokumentima ostaju i treba ih zasebno ukloniti. "
                                    + "Ova radnja zatvara aplikaciju.")
                            .setNegativeButton("Odustani", null)
                            .setPositiveButton("Izbriši", new PrivacyDialogClickListener(activity, 0))
                            .show();
                    return;
                }
                default:
                    // Any action code other than 0 to 3, including a negative one, closes the
                    // privacy activity.
                    activity.finish();
            }
        }
    }
