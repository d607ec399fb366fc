/*
 * Unchecked error with a fixed user-facing message; it carries the key and time that the code
 * throwing it supplies.
 */
package app.portal;

public final class ServerUnavailableException extends IllegalStateException {
    public final String key;
    public final long time;

    public ServerUnavailableException(String str, long j) {
        super("Server trenutačno ne odgovara; učitavanje je pauzirano.");
        this.key = str;
        this.time = j;
    }
}
