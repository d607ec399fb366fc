/*
 * Handles a choice from a list dialog, where mode decides how options and the clicked row are
 * read. Mode 0 stores a track option and restarts the current channel. Mode 1 selects an audio
 * track and saves its normalized language per channel. Mode 2 either turns subtitles off or
 * selects a subtitle track and saves that choice per channel. Any other mode plays the chosen
 * channel. Modes 1 and 2 then show a toast, dismiss the dialog and refresh the track info.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pe.allerix.iptv.MainActivity;

// mode selects which list the dialog was built from
public final class OptionPickerListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList options;

    public OptionPickerListener(int mode, ArrayList options, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // which indexes options directly, and the cast requires the list to hold this
                // type.
                activity.selectedTrackOption = (L.Z_2) options.get(which);
                activity.restartChannel(activity.currentChannel);

                return;
            case 1:
                SlotEntry audioTrack = (SlotEntry)options.get(which);
                activity.selectTrack(audioTrack, 1);
                final String selectedCode = MainActivity.trackLanguage(audioTrack.format);
                String channelKey = MainActivity.audioPrefKey(activity.currentChannel);
                // An empty key skips saving, but the track is still switched and the toast still
                // shown.
                if (!channelKey.isEmpty()) {
                    String normalizedCode = app.audio.mpeg.LanguageCodes.normalizeLanguage(selectedCode);
                    if (normalizedCode.isEmpty()) {
                        // Tracks with no usable language are saved as "und", so a choice is still
                        // remembered.
                        normalizedCode = "und";
                    }

                    activity.prefs.edit().putString(channelKey, normalizedCode).apply();
                }

                // The second track with no language code gets the label "Audio 2".
                String selectedLabel = selectedCode.isEmpty() ? "Audio " + (which + 1) : LanguageUtils.displayName(selectedCode);
                activity.showToast("Audio • " + selectedLabel + " • zapamćeno za naslov");
                dialog.dismiss();
                activity.updateTrackInfo();
                return;
            case 2:
                activity.resetSubtitles();

                // Row 0 is the "off" entry, so the track rows are shifted by one.
                if (which == 0) {
                    activity.subtitlesEnabled = false;
                    ++activity.subtitleGeneration;
                    // The empty cue list is also pushed to the subtitle view so that no cues stay
                    // on screen.
                    activity.subtitleCues = Collections.EMPTY_LIST;
                    app.playerui.E_2 currentSlot = activity.playerView;
                    if (currentSlot!=null && currentSlot.getSubtitleView() != null) {
                        activity.playerView.getSubtitleView().setCues(activity.subtitleCues);
                    }

                    n0.p_2 trackSelectorLocalObject = activity.trackSelector;
                    if (trackSelectorLocalObject != null) {
                        n0.k_2 trackParametersLocalObject = trackSelectorLocalObject.d();
                        n0.j_2 trackParametersBuilderLocalObject = new n0.j_2(trackParametersLocalObject);
                        trackParametersBuilderLocalObject.d(3);
                        trackParametersBuilderLocalObject.i(3, true);
                        activity.trackSelector.h(new n0.k_2(trackParametersBuilderLocalObject));
                    }

                    activity.applySubtitleState(false);
                    String itemKey = MainActivity.subtitlePrefKey(activity.currentChannel);
                    if (!itemKey.isEmpty()) {
                        // "off" is written to the same key that the track path below fills with a
                        // language code.
                        activity.prefs.edit().putString(itemKey, "off").apply();
                    }

                    activity.showToast("Titl isključen • zapamćeno za naslov");
                    dialog.dismiss();
                    activity.updateTrackInfo();
                    return;
                }

                // Rows are shifted by one, so row 3 reads options[2].
                SlotEntry subtitleTrackFormatLocalObject = (SlotEntry)options.get(which - 1);
                activity.resetSubtitles();

                activity.subtitlesEnabled = true;
                // Set only when the UI language counts as South Slavic and the track language
                // normalizes to "sr". A null format gives false.
                activity.serbianSubtitle = app.support.AppUtils.isSouthSlavicLanguage(activity.uiLanguage()) && subtitleTrackFormatLocalObject.format != null && "sr".equals(app.audio.mpeg.LanguageCodes.normalizeLanguage(subtitleTrackFormatLocalObject.format.language));

                activity.selectTrack(subtitleTrackFormatLocalObject, 3);
                activity.applySubtitleState(false);
                U.G_2 playerLocalObject = activity.player;
                if (playerLocalObject != null) {
                    playerLocalObject.x0();
                    activity.applyTracks(playerLocalObject.e0, activity.player);
                }

                String selectedSubtitleCode = app.audio.mpeg.LanguageCodes.normalizeLanguage(subtitleTrackFormatLocalObject.format == null ? "" : subtitleTrackFormatLocalObject.format.language);
                Channel itemLocalObject = activity.currentChannel;
                // A null format or unknown language gives an empty code, which is saved as "und"
                // and shown as "ugrađeni".
                String savedLanguageCode = selectedSubtitleCode.isEmpty() ? "und" : selectedSubtitleCode;
                String subtitleKey = MainActivity.subtitlePrefKey(itemLocalObject);
                if (!subtitleKey.isEmpty()) {
                    activity.prefs.edit().putString(subtitleKey, savedLanguageCode).apply();
                }
                activity.showToast("Titl • " + (selectedSubtitleCode.isEmpty() ? "ugrađeni" : LanguageUtils.displayName(selectedSubtitleCode)) + " • zapamćeno za naslov");
                dialog.dismiss();
                activity.updateTrackInfo();
                return;
            default:
                activity.playChannel((Channel)options.get(which));
                return;
        }
    }
}
