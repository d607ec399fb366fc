/*
 * Saves a settings spinner's selected position to the preference chosen by mode. For video quality
 * it also applies the setting to the current player when one exists.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import n0.PlayerTrackControl;
import pe.allerix.iptv.MainActivity;

/**
 * Settings spinner listener; {@link #mode} selects which preference the
 * chosen position is stored in.
 */
public final class SettingsSelectListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final MainActivity activity;

    public SettingsSelectListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                // The editor returned by prefs.edit() is cast to EncryptingEditor, and the int
                // goes through its delegate, while apply is called on the wrapper.
                EncryptingEditor editor = (EncryptingEditor) activity.prefs.edit();
                editor.delegate.putInt("video_quality", position);
                editor.apply();
                // A failure while applying quality to a running player is ignored, so the saved
                // choice stands anyway.
                try {
                    PlayerTrackControl player = activity.player;
                    if (player != null) activity.applyVideoQuality(player);
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                SharedPreferences.Editor editor = activity.prefs.edit();
                // Position 1 maps to "original", 2 to "player", and any other position, 0
                // included, to "en".
                String audio = position == 1 ? "original" : (position == 2 ? "player" : "en");
                editor.putString("preferred_audio_v4110", audio);
                editor.apply();
                return;
            }
            case 2: {
                EncryptingEditor editor = (EncryptingEditor) activity.prefs.edit();
                editor.delegate.putInt("external_player_mode", position);
                editor.apply();
                return;
            }
            // Every mode other than 0, 1 and 2 writes refresh_mode.
            default: {
                EncryptingEditor editor = (EncryptingEditor) activity.prefs.edit();
                editor.delegate.putInt("refresh_mode", position);
                editor.apply();
                return;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
