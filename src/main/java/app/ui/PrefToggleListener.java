/*
 * Checkbox listener that stores a toggle's state as a boolean preference, with the key chosen by
 * kind. Kinds 0 to 6 each write one key into MainActivity's prefs. Any other kind writes to
 * EncryptedPreferences for a PrivacyActivityV100 and also marks that question as answered. Every
 * write goes through apply, which updates the in-memory values at once and writes to disk
 * asynchronously.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PrivacyActivityV100;

/**
 * Merged events.
 */
public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Activity activity;

    /**
     * The activity must be a MainActivity for kinds 0 to 6 and a PrivacyActivityV100 for any other
     * kind, or the cast in onCheckedChanged throws.
     */
    public PrefToggleListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
        case 0: {
                // Each case opens its own editor, so a toggle commits only its own key.
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("refresh_all_daily_4095", checked);
                editor.apply();
                break;
            }

        case 1: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("ai_simple_translation_v4110", checked);
                editor.apply();
                break;
            }

        case 2: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("hw_decode", checked);
                editor.apply();
                break;
            }

        case 3: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("remember_last", checked);
                editor.apply();
                break;
            }

        case 4: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("startup_last_fullscreen", checked);
                editor.apply();
                break;
            }

        case 5: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("epg_auto", checked);
                editor.apply();
                break;
            }

        case 6: {
                SharedPreferences.Editor editor = ((MainActivity) activity).prefs.edit();
                editor.putBoolean("epg_deep_all", checked);
                editor.apply();
                break;
            }

        default: {
                // Both keys go through one editor and one apply, so the choice and the answered
                // marker are stored together; unchecking still marks the question as answered.
                SharedPreferences.Editor editor = EncryptedPreferences.getInstance((PrivacyActivityV100) activity).edit();
                editor.putBoolean("privacy_test_ads_v100", checked);
                editor.putBoolean("privacy_test_ads_answered_v100", true);
                editor.apply();
                break;
            }

        }
    }
}
