// Stand-in for the IOException subclass (message, cause) that the first commit imports as T.e_2 and
// Mp4MetadataException extends; its library of origin is not known.
package T;

import java.io.IOException;

public class e_2 extends IOException {
    public e_2(String message, Throwable cause) {
        super(message, cause);
    }
}
