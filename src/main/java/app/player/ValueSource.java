/*
 * Exposes a timer handle as status, plus an untyped payload object.
 */
package app.player;

import media.TimerHandle;

public interface ValueSource {
    TimerHandle getStatus();

    Object getPayload();
}
