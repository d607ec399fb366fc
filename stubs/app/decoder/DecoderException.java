// Stand-in for Media3's DecoderException (androidx.media3.decoder.DecoderException), imported here as
// app.decoder.DecoderException.
package app.decoder;

public class DecoderException extends Exception {
    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
