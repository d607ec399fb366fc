package app.ui;

import java.util.ArrayList;

import media.MediaTrack;
import app.format.TrackFormat;
import media.TrackGroup2;
import pe.allerix.iptv.MainActivity;
import app.audio.mpeg.LanguageCodes;

/**
 * On long-press, picks the source subtitle track for AI translation.
 */
public final class AiSubtitleLongClickListener implements android.view.View.OnLongClickListener {
    public final MainActivity activity;

    public AiSubtitleLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(android.view.View v) {
        int trackIndex;
        MainActivity c = this.activity;
        // Needs a player in non-live mode. Otherwise only a hint is shown.
        if (c.player != null && !c.isLiveMode()) {
            ArrayList<MediaTrack> options = new ArrayList();
            ArrayList<String> labels = new ArrayList();
            // options and labels stay parallel: label i maps to option i. Entry 0 is null, meaning
            // automatic.
            options.add(null);
            labels.add("Automatski • puni titl, jezik playera");
            j3.ObjectListIterator<TrackGroup2> iterator = c.player.getTracks().groups.listIterator(0);
            while (iterator.hasNext()) {
                TrackGroup2 group = iterator.next();
                // Only subtitle groups; image-based formats (PGS, DVB) are skipped
                if (group.mediaGroup.type != 3) {
                    continue;
                } else {
                    // Unsupported tracks are skipped and get no entry.
                    for (trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        if (group.isSupported(trackIndex)) {
                            TrackFormat f = group.getFormat(trackIndex);
                            // Mime type and codecs are joined, so a match in either field excludes
                            // the track. The test is case-sensitive.
                            String fs = f.sampleMimeType + " " + f.codecs;
                            if (fs.contains("pgs") || fs.contains("dvbsubs")) {
                                continue;
                            }
                            options.add(new MediaTrack(group.mediaGroup, trackIndex));
                            String s = LanguageUtils.displayName(LanguageCodes.normalizeLanguage(f.language)) + " • ";
                            String label = f.label;
                            // The fallback label uses the track's position in the list, e.g.
                            // "traka 2" for the second listed track.
                            if (label == null) {
                                label = "traka " + (options.size() - 1);
                            }
                            // Selection-flag bit 2 adds the forced/short suffix.
                            labels.add(s + label + ((f.selectionFlags & 2) != 0 ? " • prisilni/kratki" : ""));
                        }
                    }
                }
            }
            // A size of 1 means only the automatic entry exists.
            if (options.size() == 1) {
                c.showMessage("Nema tekstualne titl-trake za prijevod");
                return true;
            }
            new StyledAlertBuilder(c).setTitle("Izvorna traka za AI prijevod").setItems(labels.toArray(new String[0]), new OptionPickerListener(0, options, c)).setNeutralButton("Rod govornika", new DialogActionListener(c, 2)).setNegativeButton("Zatvori", null).show();
            return true;
        }
        c.showMessage("Prvo pokrenite film ili seriju");
        return true;
    }
}
