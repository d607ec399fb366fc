// Stand-in for UMP's ConsentInformation implementation (com.google.android.gms.internal.consent_sdk.zzj).
// An update always succeeds and finds that consent is not required; no consent or privacy-options
// form is ever available. The consent status is kept in the app's preferences.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import consent.ConsentOptions;
import consent.a_2;
import consent.b_2;

public final class zzj {
    /** ConsentStatus values returned by b(). */
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    /** The request loader; its executor runs update requests. */
    public final r_2 b = new r_2(new j_2());
    /** The form provider shared with zza.c(). */
    public final zzbq c;
    /** Lock for h, i and the status. */
    public final Object e = new Object();
    /** True while an update request is running. */
    public boolean h;
    /** The parameters of the last update request, null before the first one. */
    public ConsentOptions i;

    private final SharedPreferences preferences;
    private int status;

    zzj(Context context, zzbq forms) {
        this.c = forms;
        this.preferences = context.getSharedPreferences("com.google.android.gms.internal.consent_sdk", Context.MODE_PRIVATE);
        this.status = preferences.getInt("consent_status", UNKNOWN);
    }

    /** canRequestAds: consent is obtained or not required. */
    public boolean a() {
        int current = b();
        return current == NOT_REQUIRED || current == OBTAINED;
    }

    /** The consent status. */
    public int b() {
        synchronized (e) {
            return status;
        }
    }

    /**
     * requestConsentInfoUpdate: the update runs on the loader's executor; on the main thread
     * onSuccess is called when it is done, onFailure if it fails.
     */
    public void c(Activity activity, ConsentOptions parameters, b_2 onSuccess, a_2 onFailure) {
        synchronized (e) {
            i = parameters;
            h = true;
        }
        b.c.execute(new zzv(b, activity, parameters, new zzh(this, onSuccess), new zzi(this, onFailure)));
    }

    /** Whether an update can be repeated with the stored parameters. */
    public boolean d() {
        synchronized (e) {
            return i != null;
        }
    }

    /** Stores the result of a finished update. */
    void update(int newStatus, zzbs source) {
        synchronized (e) {
            status = newStatus;
            h = false;
        }
        preferences.edit().putInt("consent_status", newStatus).apply();
        c.c.set(source);
        c.a();
    }

    void failed() {
        synchronized (e) {
            h = false;
        }
    }
}
