/*
 * Runnable that applies automatic audio or subtitle track choices to the activity's track
 * selector, or forwards a track change, depending on kind. Kind 0 picks an audio language from a
 * stored per-channel preference or the preferred_audio_v4110 mode, then overrides the selector
 * with the first playable matching track. Kind 1 passes the tracks to handleTracksChanged. Any
 * other kind handles subtitles: a stored off disables them, otherwise every playable track is
 * scored and the lowest score is selected and recorded on the activity. The automatic kinds do
 * nothing while the player or selector is missing or automatic selection is blocked, and they
 * swallow any Throwable.
 */
package app.ui;

import app.audio.mpeg.LanguageCodes;
import pe.allerix.iptv.MainActivity;
import app.support.AppUtils;

/**
 * Merged runnables.
 */
public final class TrackSelectionTask implements Runnable {
    public final int kind;
    public final PlayerListener listener;
    public final L.e0_2 tracks;

    public TrackSelectionTask(PlayerListener listener, L.e0_2 tracks, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        // Shared by the cases; -1 and null mean no track has been chosen yet.
        int bestTrack = -1;
        L.d0_2 bestGroup = null;
        String preferred = "";
        switch (kind) {
        case 0: {
                String language = "en";
                MainActivity activity = listener.activity;
                if (activity.player != null && activity.trackSelector != null && !activity.isAutoTrackSelectionBlocked()) {
                    L.e0_2 current = tracks;
                    try {
                        if (current == null) {
                            // A null tracks argument is replaced by the player's K() result.
                            current = activity.player.K();
                        }
                        String languageKey = MainActivity.audioPreferenceKey(activity.currentChannel);
                        if (!languageKey.isEmpty()) {
                            // A per-channel stored language wins; an empty key means there is
                            // nothing stored for this channel.
                            preferred = activity.prefs.getString(languageKey, "");
                        }
                        String mode = activity.prefs.getString("preferred_audio_v4110", "en");
                        // Mode original with no stored language skips the block and leaves audio
                        // alone. Otherwise the target is the stored language, the normalized
                        // player language when mode is player, or en for any other mode; an empty
                        // player language keeps the initial en.
                        if (!preferred.isEmpty() || !"original".equals(mode)) {
                            if (preferred.isEmpty()) {
                                if ("player".equals(mode)) {
                                    preferred = LanguageCodes.normalizeLanguage(activity.playerLanguage());
                                } else {
                                    preferred = "en";
                                }
                            }
                            if (!preferred.isEmpty()) {
                                language = preferred;
                            }
                            j3.C_2 iterator = current.a.listIterator(0);
                            search:
                            while (iterator.hasNext()) {
                                L.d0_2 group = (L.d0_2) iterator.next();
                                // Only groups whose b.c equals 1 are searched, and only tracks for
                                // which group.b(track) is true.
                                if (group.b.c != 1) continue;
                                for (int track = 0; track < group.a; track++) {
                                    if (!group.b(track)) continue;
                                    // A track without a language compares as und, so a stored und
                                    // preference can match it.
                                    String trackLanguage = MainActivity.trackLanguage(group.a(track));
                                    if (trackLanguage.isEmpty()) {
                                        trackLanguage = "und";
                                    }
                                    if (!language.equals(trackLanguage)) continue;
                                    // The matching audio track is already playing.
                                    if (group.e[track]) {
                                        return;
                                    }
                                    bestGroup = group;
                                    bestTrack = track;
                                    // The first matching track in list order wins, and later
                                    // matches are not examined.
                                    break search;
                                }
                            }
                            if (bestGroup != null && bestTrack >= 0) {
                                L.Z_2 override = new L.Z_2(bestGroup.b, bestTrack);
                                n0.k_2 params = activity.trackSelector.d();
                                n0.j_2 builder = new n0.j_2(params);
                                // The override is built from the selector's current parameters via
                                // d(), so settings the builder calls leave untouched carry over
                                // into the new n0.k_2 passed to h.
                                builder.i(1, false);
                                builder.d(1);
                                builder.f(override);
                                activity.trackSelector.h(new n0.k_2(builder));
                            }
                            // Returns whether or not a track was found; the break below is reached
                            // only when the block was skipped or an exception was swallowed.
                            return;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                break;
            }

        case 1: {
                listener.activity.handleTracksChanged(tracks, false);
                break;
            }

        default: {
                L.e0_2 current = tracks;
                MainActivity activity = listener.activity;
                if (activity.player == null || activity.trackSelector == null || activity.isAutoTrackSelectionBlocked()
                        || activity.subtitleChoiceLocked) break;
                try {
                    if (current == null) current = activity.player.K();
                    String languageKey = MainActivity.subtitlePreferenceKey(activity.currentChannel);
                    if (!languageKey.isEmpty()) {
                        preferred = activity.prefs.getString(languageKey, "");
                    }
                    // A stored off disables subtitles through the builder and updates the
                    // indicator; any other value, including empty, goes to scoring.
                    if ("off".equals(preferred)) {
                        n0.k_2 params = activity.trackSelector.d();
                        n0.j_2 builder = new n0.j_2(params);
                        builder.d(3);
                        builder.i(3, true);
                        activity.trackSelector.h(new n0.k_2(builder));
                        activity.updateSubtitleIndicator(false);
                    } else {
                        j3.C_2 iterator = current.a.listIterator(0);
                        // 999 is only a starting bound; the bestGroup null check lets the first
                        // playable track win even if it scores higher.
                        int bestScore = 999;
                        while (iterator.hasNext()) {
                            L.d0_2 group = (L.d0_2) iterator.next();
                            if (group.b.c != 3) continue;
                            for (int track = 0; track < group.a; track++) {
                                if (!group.b(track)) continue;
                                L.q_2 format = group.a(track);
                                // Lower score wins; a stored choice and a loaded subtitle file take precedence.
                                int score = AppUtils.scoreLanguageMatch(activity.appLanguage(), format.d, format.e, format.b);
                                String language = LanguageCodes.normalizeLanguage(format.d);
                                // A stored language matching the track's normalized language
                                // forces -120, and a track labelled Učitani titl while external
                                // subtitles are loaded forces -130, which beats that; the strict
                                // less-than keeps the earlier track on ties.
                                if (!preferred.isEmpty() && preferred.equals(language)) score = -120;
                                if (!activity.externalSubtitles.isEmpty() && "Učitani titl".equals(format.b)) score = -130;
                                if (bestGroup == null || score < bestScore) {
                                    bestGroup = group;
                                    bestTrack = track;
                                    bestScore = score;
                                }
                            }
                        }
                        if (bestGroup != null && bestTrack >= 0) {
                            // The override is replaced only when the chosen track is not already
                            // flagged in e; the indicator and the subtitle fields are updated in
                            // both cases.
                            if (!bestGroup.e[bestTrack]) {
                                L.Z_2 override = new L.Z_2(bestGroup.b, bestTrack);
                                n0.k_2 params = activity.trackSelector.d();
                                n0.j_2 builder = new n0.j_2(params);
                                builder.i(3, false);
                                builder.f(override);
                                activity.trackSelector.h(new n0.k_2(builder));
                            }
                            activity.updateSubtitleIndicator(false);
                            L.q_2 selected = bestGroup.a(bestTrack);
                            activity.subtitlesEnabled = true;
                            // serbianSubtitle is true only when the app language passes
                            // isSouthSlavicLanguage and the chosen track's language normalizes to
                            // sr.
                            activity.serbianSubtitle = AppUtils.isSouthSlavicLanguage(activity.appLanguage())
                                    && "sr".equals(LanguageCodes.normalizeLanguage(selected.d));
                            activity.appLanguage();
                        }
                    }
                } catch (Throwable ignored) {
                }
                break;
            }

        }
    }
}
