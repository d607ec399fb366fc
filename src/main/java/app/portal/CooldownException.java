/*
 * Unchecked error whose message carries the HTTP status that asked for a cooldown.
 */
package app.portal;

public final class CooldownException extends IllegalStateException {
    public CooldownException(int i) {
        super(AppText.MessageFormat.join("HTTP ", i, ": server requested cooldown"));
    }
}
