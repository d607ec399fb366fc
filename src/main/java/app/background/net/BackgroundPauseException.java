/*
 * Thrown by BackgroundConnection.checkResponse for a 429, 503 or 403 status, then stored so later
 * calls on that connection rethrow the same instance.
 */
package app.background.net;

import java.io.IOException;

/**
 * Signals that a server asked background work to pause.
 */
public class BackgroundPauseException extends IOException {
    public BackgroundPauseException() {
    }

    public BackgroundPauseException(String message) {
        super(message);
    }

    public BackgroundPauseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BackgroundPauseException(Throwable cause) {
        super(cause);
    }
}
