/*
 * Captures the parameters of an audio-focus request and prepares the matching platform object for
 * the running API level. On API 26 and later the constructor builds a focus request from the gain,
 * the attributes' platform form, the duck flag and the caller's listener with its handler. Earlier
 * levels get a null request and a listener wrapped in FocusChangeForwarder, which redelivers each
 * change on the handler's looper. Equality and hashing use the gain, listener, handler, attributes
 * and duck flag, never the request.
 */
package app.media;

import app.attributes.PortalAccount;
import app.compat.PortalSources;
import app.dispatch.AudioUtils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Handler;

import java.util.Objects;

public final class AudioFocusRequestHolder {

    public final int focusGain;

    public final Handler handler;
    public final PortalAccount attributes;
    public final boolean pauseWhenDucked;
    public final AudioManager.OnAudioFocusChangeListener listener;

    /**
     * Holds the built request on API 26 and later and null below; it is typed as Object and left
     * out of equals and hashCode.
     */
    public final Object request;

    public AudioFocusRequestHolder(int focusGain, AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener, Handler handler, PortalAccount attributes, boolean pauseWhenDucked) {
        this.focusGain = focusGain;
        this.handler = handler;
        this.attributes = attributes;
        this.pauseWhenDucked = pauseWhenDucked;
        // Before API 26 focus changes are forwarded through the given handler.
        if (AudioUtils.sdkInt < 26) {
            this.listener = new FocusChangeForwarder(onAudioFocusChangeListener, handler);
        } else {
            this.listener = onAudioFocusChangeListener;
        }
        if (AudioUtils.sdkInt >= 26) {
            // The builder receives the caller's listener rather than this.listener, though on
            // these levels the two are the same object.
            this.request = PortalSources.newFocusRequestBuilder(this.focusGain).setAudioAttributes(this.attributes.getPlatformAttributes().attributes).setWillPauseWhenDucked(this.pauseWhenDucked).setOnAudioFocusChangeListener(onAudioFocusChangeListener, handler).build();
        } else {
            this.request = null;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioFocusRequestHolder)) {
            return false;
        }
        AudioFocusRequestHolder obj2 = (AudioFocusRequestHolder) obj;
        return this.focusGain == obj2.focusGain && this.pauseWhenDucked == obj2.pauseWhenDucked && Objects.equals(this.listener, obj2.listener) && Objects.equals(this.handler, obj2.handler) && Objects.equals(this.attributes, obj2.attributes);
    }

    public final int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.focusGain), this.listener, this.handler, this.attributes, Boolean.valueOf(this.pauseWhenDucked)});
    }
}
