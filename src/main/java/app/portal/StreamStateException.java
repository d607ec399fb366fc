/*
 * Unchecked error carrying whatever message the code throwing it supplies.
 */
package app.portal;

public final class StreamStateException extends IllegalStateException {
    public StreamStateException(String str) {
        super(str);
    }
}
