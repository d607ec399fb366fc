// Stand-in for Media3's AudioFocusManager (androidx.media3.exoplayer.AudioFocusManager), imported here
// (same package) as app.player.PortalSources, as its focus-change listener uses it: the audio
// attributes in use, and the three steps a focus change triggers. Not the same class as
// app.compat.PortalSources. The steps are left to the player that owns the focus.
package app.player;

import common.AudioProfile;

public abstract class PortalSources {
    /** Attributes of the audio being played; null when none were set. */
    public AudioProfile audioAttrs;

    /** Tells the player to play (1), pause (0) or stop waiting for focus (-1). */
    public abstract void setVolumeLevel(int playerCommand);

    /** Moves to the given focus state and applies its volume. */
    public abstract void setPlaybackState(int focusState);

    /** Gives up the audio focus held. */
    public abstract void releaseFocus();
}
