// Stand-in for Kotlin's Charsets.UTF_8 (kotlin.text.Charsets), imported here as text.CharsetHolder.
package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetHolder {
    public static final Charset charset = StandardCharsets.UTF_8;

    private CharsetHolder() {
    }
}
