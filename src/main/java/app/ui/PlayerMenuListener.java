/*
 * Handles taps in the local player's option dialogs, with kind telling which dialog the listener
 * serves. Kind 0 is the main menu: it maps each of 17 positions to an action and opens sub-dialogs
 * whose listeners use kinds 1, 2, 3, 4, 7 and 8. Those kinds map the tapped index through arrays
 * that line up with the labels shown. The subtitle choices are stored as indices in the
 * local_progress_v145 preferences before the style is reapplied.
 */
package app.ui;

import collect.ObjectListIterator;
import media.MimeTypeUtil;
import media.PlaybackRate;
import media.TrackGroup2;
import player.VideoPlayer;
import tracks.ParamsBuilder;
import tracks.TrackParams;

public final class PlayerMenuListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final pe.allerix.iptv.LocalMediaActivity activity;

    public PlayerMenuListener(pe.allerix.iptv.LocalMediaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        pe.allerix.iptv.LocalMediaActivity activity = this.activity;
        switch (kind) {
            case 0:
    int menuIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    activity.getClass();
    boolean forward = false;
    if (which == 0) {
        // Flags 1 and 64 request read access and a persistable grant for the picked document; the
        // result returns under request code 145.
        android.content.Intent intent = new android.content.Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*").addFlags(1).addFlags(64);
        try {
            activity.startActivityForResult(intent, 145);
        } catch (android.content.ActivityNotFoundException e) {
            // On devices with no document picker, a long toast is shown instead.
            android.widget.Toast.makeText(activity, "Odabir datoteka nije dostupan na ovom uređaju", android.widget.Toast.LENGTH_LONG).show();
        }
    } else if (which == 1) {
        // Position 1 disables the subtitle controller and sets override 3 on a copy of the current
        // track parameters.
        SubtitleController subtitleController = activity.subtitleLoader;
        if (subtitleController != null) {
            subtitleController.disable();
        }
        VideoPlayer player = activity.player;
        TrackParams trackParams = player.getTrackParams();
        trackParams.getClass();
        ParamsBuilder paramsBuilder = new ParamsBuilder(trackParams);
        paramsBuilder.setOverride(3, true);
        player.setTrackParams(new TrackParams(paramsBuilder));
    } else if (which == 2) {
        new StyledAlertBuilder(activity).setTitle("Korak premotavanja").setItems(new String[]{"10 s", "30 s", "60 s"}, new PlayerMenuListener(activity, 7)).show();
    } else if (which == 3) {
        new StyledAlertBuilder(activity).setTitle("Omjer slike").setItems(new String[]{"Fit", "Fill", "Zoom"}, new PlayerMenuListener(activity, 8)).show();
    } else if (which == 4) {
        activity.clearSavedProgress();
    } else if (which == 5) {
        activity.openExternalPlayer();
    } else if (which == 6) {
        activity.showTrackSelector(1);
    } else if (which == 7) {
        activity.showTrackSelector(3);
    } else if (which == 8) {
        new StyledAlertBuilder(activity).setTitle("Brzina reprodukcije").setItems(new String[]{"0.5×", "0.75×", "1×", "1.25×", "1.5×", "2×"}, new PlayerMenuListener(activity, 1)).show();
    } else if (which == 9) {
        new StyledAlertBuilder(activity).setTitle("Veličina titlova").setItems(new String[]{"Mali", "Srednji", "Veliki"}, new PlayerMenuListener(activity, 2)).show();
    } else if (which == 10 || which == 11) {
        // Position 10 loads with forward false and 11 with forward true.
        if (which == 11) {
            forward = true;
        }
        activity.loadAdjacentMedia(forward);
    } else if (which == 12) {
        SubtitleController subtitleController2 = activity.subtitleLoader;
        // Position 12 toggles the subtitle controller; an enabled one is turned off with a toast.
        if (subtitleController2.enabled) {
            subtitleController2.disable();
            subtitleController2.showToast("AI titlovi isključeni");
        } else {
            // Otherwise, every track group is scanned for a selected format in a type 3 group
            // whose mime type is a subtitle type containing neither pgs nor dvbsubs.
            ObjectListIterator iterator = subtitleController2.player.getTrackGroups().groups.listIterator(0);
            boolean hasTextTrack = false;
            while (true) {
                if (iterator.hasNext()) {
                    TrackGroup2 group = (TrackGroup2) iterator.next();
                    if (group.info.type == 3) {
                        int formatIndex = 0;
                        while (true) {
                            if (formatIndex < group.length) {
                                if (group.isSelected(formatIndex)
                                    && group.getFormat(formatIndex).sampleMimeType != null
                                    && MimeTypeUtil.isSubtitle(group.getFormat(formatIndex).sampleMimeType)
                                    && !group.getFormat(formatIndex).sampleMimeType.contains("pgs")
                                    && !group.getFormat(formatIndex).sampleMimeType.contains("dvbsubs")) {
                                    hasTextTrack = true;
                                }
                                formatIndex++;
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            // With such a track the controller is enabled; without one, the user is asked to
            // search for subtitles.
            if (hasTextTrack) {
                subtitleController2.enable();
            } else {
                subtitleController2.promptForSearch();
            }
        }
    } else if (which == 13) {
        activity.subtitleLoader.promptForSearch();
    } else if (which == 14) {
        SubtitleController subtitleController3 = activity.subtitleLoader;
        // Offsets need a loaded subtitle file, tracked by videoUri; the dialog title shows the
        // current startTimeMs.
        if (subtitleController3.videoUri == null) {
            subtitleController3.showToast("Pomak vremena dostupan je za otvoreni SRT / VTT titl");
        } else {
            new StyledAlertBuilder(subtitleController3.activity).setTitle("Pomak titlova • " + subtitleController3.startTimeMs + " ms").setItems(new String[]{"Ranije 0.5 s", "Kasnije 0.5 s", "Vrati na 0"}, new OffsetDialogListener(subtitleController3, 0)).show();
        }
    } else if (which == 15) {
        new StyledAlertBuilder(activity).setTitle("Položaj titlova").setItems(new String[]{"Dolje", "Više"}, new PlayerMenuListener(activity, 3)).show();
    } else if (which == 16) {
        new StyledAlertBuilder(activity).setTitle("Stil titlova").setItems(new String[]{"Bijeli obrub", "Žuti obrub", "Bijeli na tamnoj podlozi"}, new PlayerMenuListener(activity, 4)).show();
    }
    return;
            case 1:
    VideoPlayer player2 = activity.player;
    // which indexes the same six values the speed dialog lists; for example, position 3 gives
    // 1.25.
    float speed = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}[which];
    player2.getClass();
    // Pending state is applied before the current parameters are read, and the pitch is kept while
    // only the speed changes.
    player2.applyPending();
    PlaybackRate current = player2.playbackInfo.parameters;
    player2.setPlaybackParameters(new PlaybackRate(speed, current.pitch));
    return;
            case 2:
    int sizeIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    // The tapped index itself is stored, 0, 1 or 2 for the three size labels, and the style is
    // then reapplied.
    activity.getSharedPreferences("local_progress_v145", 0).edit().putInt("subtitle_size", which).apply();
    activity.applySubtitleStyle();
    return;
            case 3:
    int positionIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    // Index 0 or 1 is stored as subtitle_position, and the controller restyles.
    activity.getSharedPreferences("local_progress_v145", 0).edit().putInt("subtitle_position", which).apply();
    activity.subtitleLoader.applyStyle();
    return;
            case 4:
    int styleIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    activity.getSharedPreferences("local_progress_v145", 0).edit().putInt("subtitle_style", which).apply();
    activity.subtitleLoader.applyStyle();
    return;
            case 5:
    int externalIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    // Kinds 5 and 6 ignore which and always open the external player or finish the activity.
    activity.openExternalPlayer();
    return;
            case 6:
    int finishIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    activity.finish();
    return;
            case 7:
    int stepIndex = pe.allerix.iptv.LocalMediaActivity.INITIAL_INDEX;
    activity.getClass();
    // Index 0, 1 or 2 maps to a 10, 30 or 60 second seek step.
    activity.seekStepSeconds = new int[]{10, 30, 60}[which];
    return;
            default:
                // Fit, Fill and Zoom map to resize modes 0, 3 and 4 in that order; this default
                // branch serves kind 8.
                activity.playerView.setResizeMode(new int[]{0, 3, 4}[which]);
                return;
        }
    }
}
