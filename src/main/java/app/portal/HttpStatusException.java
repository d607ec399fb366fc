/*
 * Checked I/O error that keeps the HTTP status in code so callers can inspect it.
 */
package app.portal;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int code;

    public HttpStatusException(int i) {
        super(com.google.ads.interactivemedia.v3.impl.data.a_2.i(i, "HTTP "));
        this.code = i;
    }
}
