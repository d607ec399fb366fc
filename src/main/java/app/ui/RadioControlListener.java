/*
 * Handles the radio player's buttons by action code: previous station, play or pause, next
 * station, and cycling the skin. With a station list, previous and next step through it and wrap
 * at both ends. Without one, they swap between the current station and a single remembered
 * previous or next station. The station paths end by refreshing the controls, and the skin path
 * saves the choice in shared preferences.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.RadioPlayerActivity;

public final class RadioControlListener implements View.OnClickListener {
    public final int action;
    public final RadioPlayerActivity activity;

    public RadioControlListener(RadioPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View view) {
        RadioPlayerActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                int[] skinPositions = RadioPlayerActivity.SKIN_POSITIONS;
                if (activity.hasStationList()) {
                    // Adding the size before the modulo keeps the index non-negative: index 0 of 5
                    // gives (-1 + 5) % 5 = 4, wrapping to the last station.
                    activity.stationIndex = ((activity.stationIndex - 1) + activity.stationUrls.size()) % activity.stationUrls.size();
                    activity.playStation((String) activity.stationUrls.get(activity.stationIndex), (String) activity.stationNames.get(activity.stationIndex));
                    activity.updateControls();
                    return;
                } else if (!activity.prevUrl.isEmpty()) {
                    // The current station is captured before playStation replaces it, so it
                    // becomes the single "next" entry; prev is then cleared, so only one step back
                    // is possible.
                    final String name = activity.stationName;
                    final String url = activity.stationUrl;
                    activity.playStation(activity.prevUrl, activity.prevName);
                    activity.nextName = name;
                    activity.nextUrl = url;
                    activity.prevName = "";
                    activity.prevUrl = "";
                    activity.updateControls();
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                int[] skinPositions = RadioPlayerActivity.SKIN_POSITIONS;
                if (activity.player != null) {
                    // Branches on player.k() to call either l() or m(); nothing happens when there
                    // is no player.
                    if (activity.player.k()) {
                        activity.player.l();
                    } else {
                        activity.player.m();
                    }
                }
                return;
            }
            case 2: {
                int[] skinPositions = RadioPlayerActivity.SKIN_POSITIONS;
                if (activity.hasStationList()) {
                    // After the last station the index wraps to 0.
                    activity.stationIndex = (activity.stationIndex + 1) % activity.stationUrls.size();
                    activity.playStation((String) activity.stationUrls.get(activity.stationIndex), (String) activity.stationNames.get(activity.stationIndex));
                    activity.updateControls();
                    return;
                } else if (!activity.nextUrl.isEmpty()) {
                    // Mirrors the previous-station path: the current station becomes the single
                    // "prev" entry and the "next" entry is used up.
                    final String name = activity.stationName;
                    final String url = activity.stationUrl;
                    activity.playStation(activity.nextUrl, activity.nextName);
                    activity.prevName = name;
                    activity.prevUrl = url;
                    activity.nextName = "";
                    activity.nextUrl = "";
                    activity.updateControls();
                    return;
                } else {
                    return;
                }
            }
            default:
                // Seven skins: index 6 wraps to 0, so SKIN_POSITIONS must have at least seven
                // entries.
                activity.skinIndex = (activity.skinIndex + 1) % 7;
                activity.skinView.setSkin(RadioPlayerActivity.SKIN_POSITIONS[activity.skinIndex]);
                // Saved under "skin_pos" with apply, which writes in the background.
                activity.getSharedPreferences("radio_ui_4043", 0).edit().putInt("skin_pos", activity.skinIndex).apply();
                // The label counts from 1, so index 2 shows "✦ 3/7".
                activity.skinButton.setText("✦ " + (activity.skinIndex + 1) + "/7");
                return;
        }
    }
}
