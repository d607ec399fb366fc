/*
 * Reacts to audio focus changes in one of two ways, chosen by kind. Kind 0 treats target as
 * PortalSources and maps each focus change to a volume level and a playback state. Any other kind
 * hands the change to f6.a. The target object must match the kind given to the constructor, or the
 * cast in onAudioFocusChange fails.
 */
package app.player;

import android.media.AudioManager;

import com.inmobi.media.f6;

import common.AudioProfile;
import debug.Diagnostics;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onAudioFocusChange(int focusChange) {

        switch (kind) {
            case 0:
                PortalSources portalSources = (PortalSources) target;
                boolean fullPause = true;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // The ducking case (-3) shares this branch with the transient loss (-2). A
                        // transient loss always pauses fully. Ducking pauses fully only when an
                        // audio profile exists and its type is 1; otherwise the state becomes 4
                        // and the volume is left alone.
                        if (focusChange == -2) {
                            fullPause = true;
                        } else {
                            AudioProfile audioProfile = portalSources.audioAttrs;
                            fullPause = audioProfile != null && audioProfile.type == 1;
                        }
                        if (fullPause) {
                            // AUDIOFOCUS_NONE is 0, so a full pause sets volume level 0 and then
                            // state 3.
                            portalSources.setVolumeLevel(AudioManager.AUDIOFOCUS_NONE);
                            portalSources.setPlaybackState(3);
                        } else {
                            portalSources.setPlaybackState(4);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        portalSources.setVolumeLevel(-1);
                        portalSources.releaseFocus();
                        // AUDIOFOCUS_GAIN is 1, so a permanent loss ends in state 1, after the
                        // volume is set to -1 and focus is released.
                        portalSources.setPlaybackState(AudioManager.AUDIOFOCUS_GAIN);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        portalSources.setPlaybackState(2);
                        portalSources.setVolumeLevel(AudioManager.AUDIOFOCUS_GAIN);
                        break;
                    default:
                        // Unrecognised codes are only logged and change no state.
                        Diagnostics.note(focusChange, "Unknown focus change type: ");
                        break;
                }
                return;
            default:
                f6.a((f6) this.target, focusChange);
        }
    }

    public AudioFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
