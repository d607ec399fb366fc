/*
 * A checked failure type that carries a message and a cause.
 */
package app.audio.mpeg;

public final class Mp4MetadataException extends T.e_2 {
    public Mp4MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
