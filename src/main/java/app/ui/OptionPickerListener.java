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
        int kind = mode;
        MainActivity kotlin = activity;
        ArrayList kotlinList = options;

        // The element type depends on mode: L.Z_2 for 0, SlotEntry for 1 and 2, Channel otherwise.
        // A wrong pairing fails the cast.
        switch (kind) {
            case 0:
                final MainActivity z = kotlin;
                final List kotlinC = kotlinList;
                z.selectedTrackOption = (L.Z_2) kotlinC.get(which);
                // The chosen option takes effect by restarting the current channel.
                z.restartChannel(z.currentChannel);

                return;
            case 1:
                final MainActivity runtime = kotlin;
                final List vm = kotlinList;
                SlotEntry kotlinAudioT = (SlotEntry)vm.get(which);
                runtime.selectTrack(kotlinAudioT, 1);
                final String selectedCode = MainActivity.trackLanguage(kotlinAudioT.format);
                String channelKey = MainActivity.audioPrefKey(runtime.currentChannel);
                // An empty key means the choice is not saved. A language that normalizes to empty
                // is saved as "und".
                if (!channelKey.isEmpty()) {
                    String normalizedCode = app.audio.mpeg.LanguageCodes.normalizeLanguage(selectedCode);
                    if (normalizedCode.isEmpty()) {
                        normalizedCode = "und";
                    }

                    runtime.prefs.edit().putString(channelKey, normalizedCode).apply();
                }

                // Without a language code the label falls back to the 1-based position: which 0
                // gives "Audio 1".
                String selectedLabel = selectedCode.isEmpty() ? "Audio " + (which + 1) : LanguageUtils.displayName(selectedCode);
                runtime.showToast("Audio • " + selectedLabel + " • zapamćeno za naslov");
                dialog.dismiss();
                runtime.updateTrackInfo();
                return;
            case 2:
                final MainActivity zAction = kotlin;
                final List kotlinSubtitleTracks = kotlinList;
                // Called for both branches; choosing a track calls it again before selecting.
                zAction.resetSubtitles();

                // Entry 0 is the off choice, so track entries are offset by one: which N reads
                // list index N-1.
                if (which == 0) {
                    zAction.subtitlesEnabled = false;
                    ++zAction.subtitleGeneration;
                    // Cues are emptied and pushed to the subtitle view at once if one exists.
                    zAction.subtitleCues = Collections.EMPTY_LIST;
                    app.playerui.E_2 currentSlot = zAction.playerView;
                    if (currentSlot!=null && currentSlot.getSubtitleView() != null) {
                        zAction.playerView.getSubtitleView().setCues(zAction.subtitleCues);
                    }

                    n0.p_2 trackSelectorLocalObject = zAction.trackSelector;
                    if (trackSelectorLocalObject != null) {
                        n0.k_2 trackParametersLocalObject = trackSelectorLocalObject.d();
                        n0.j_2 trackParametersBuilderLocalObject = new n0.j_2(trackParametersLocalObject);
                        trackParametersBuilderLocalObject.d(3);
                        trackParametersBuilderLocalObject.i(3, true);
                        zAction.trackSelector.h(new n0.k_2(trackParametersBuilderLocalObject));
                    }

                    zAction.applySubtitleState(false);
                    String itemKey = MainActivity.subtitlePrefKey(zAction.currentChannel);
                    if (!itemKey.isEmpty()) {
                        // "off" is saved per title, distinct from "und", which marks a track
                        // without a language.
                        zAction.prefs.edit().putString(itemKey, "off").apply();
                    }

                    zAction.showToast("Titl isključen • zapamćeno za naslov");
                    dialog.dismiss();
                    zAction.updateTrackInfo();
                    return;
                }

                SlotEntry subtitleTrackFormatLocalObject = (SlotEntry)kotlinSubtitleTracks.get(which - 1);
                zAction.resetSubtitles();

                zAction.subtitlesEnabled = true;
                // Needs U3.h_2.c on the UI language and a track language normalizing to "sr". A
                // null selection gives false.
                zAction.serbianSubtitle = app.support.AppUtils.isSouthSlavicLanguage(zAction.uiLanguage()) && subtitleTrackFormatLocalObject.format != null && "sr".equals(app.audio.mpeg.LanguageCodes.normalizeLanguage(subtitleTrackFormatLocalObject.format.language));

                zAction.selectTrack(subtitleTrackFormatLocalObject, 3);
                zAction.applySubtitleState(false);
                U.G_2 playerLocalObject = zAction.player;
                if (playerLocalObject != null) {
                    playerLocalObject.x0();
                    zAction.applyTracks(playerLocalObject.e0, zAction.player);
                }

                // A null selection counts as an empty code: saved as "und", with a fixed label in
                // place of a language name.
                String selectedSubtitleCode = app.audio.mpeg.LanguageCodes.normalizeLanguage(subtitleTrackFormatLocalObject.format == null ? "" : subtitleTrackFormatLocalObject.format.language);
                Channel itemLocalObject = zAction.currentChannel;
                String savedLanguageCode = selectedSubtitleCode.isEmpty() ? "und" : selectedSubtitleCode;
                String subtitleKey = MainActivity.subtitlePrefKey(itemLocalObject);
                if (!subtitleKey.isEmpty()) {
                    zAction.prefs.edit().putString(subtitleKey, savedLanguageCode).apply();
                }
                zAction.showToast("Titl • " + (selectedSubtitleCode.isEmpty() ? "ugrađeni" : LanguageUtils.displayName(selectedSubtitleCode)) + " • zapamćeno za naslov");
                dialog.dismiss();
                zAction.updateTrackInfo();
                return;
            default:
                final MainActivity currentR = kotlin;
                final List kotlinAListC = kotlinList;
                // Picking an entry plays that channel.
                currentR.playChannel((Channel)kotlinAListC.get(which));
                return;
        }
    }
}
