/*
 * Checked I/O error with a fixed message for a server-reported conflict over device identity.
 */
package app.portal;

import java.io.IOException;

public final class DeviceConflictException extends IOException {
    public DeviceConflictException() {
        super("Server device conflict: existing authorized device identity required");
    }
}
