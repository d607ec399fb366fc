/*
 * Listener bound to one player instance; each callback first checks that this player is still the
 * activity's current one, so events from a replaced player are ignored. Playback state 1 disables
 * playlist renewal and clears the session ready flag. The first rendered frame re-enables renewal
 * where the playlist is supported and sets ready. Timeline changes pass the field a of an a0.i_2
 * manifest to mergePlaylist.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class PlayerEventListener2 implements L.P_2 {

    public final MainActivity activity;

    public final U.G_2 player;

    public PlayerEventListener2(MainActivity activity, U.G_2 player) {

        this.activity = activity;

        this.player = player;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {

        if (player == activity.player && playbackState == 1) {

            if (activity.playlistRenewer != null) activity.playlistRenewer.renewalEnabled = false;

            if (activity.sessionFlags != null) activity.sessionFlags.ready = false;
        }
    }

    @Override
    public final void onRenderedFirstFrame() {

        if (player == activity.player) {
            // Records which playback generation reached its first frame.
            activity.firstFrameGeneration = activity.playbackGeneration;

            if (activity.playlistRenewer != null) activity.playlistRenewer.renewalEnabled = activity.playlistRenewer.playlistSupported;

            if (activity.sessionFlags != null) activity.sessionFlags.ready = true;
        }
    }

    @Override
    public final void onTimelineChanged(L.X_2 timeline, int reason) {

        if (player == activity.player && activity.playlistRenewer != null) {

            Object manifest = null;

            L.X_2 current = player.J();

            // When current.p() is true the manifest stays null, so the instanceof check below
            // skips merging.
            if (current.p()) manifest = null;

            else {

                manifest = current.m(player.G(), player.a, 0L).d;
            }

            if (manifest instanceof a0.i_2) {

                activity.playlistRenewer.mergePlaylist(((a0.i_2) manifest).a);
            }
        }
    }
}
