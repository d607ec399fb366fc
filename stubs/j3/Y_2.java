// Stand-in for Guava's RegularImmutableMap (com.google.common.collect.RegularImmutableMap), referenced
// here as j3.Y_2: g = the empty immutable map.
package j3;

import java.util.Collections;
import java.util.Map;

public final class Y_2 {
    public static final Map<String, String> g = Collections.emptyMap();

    private Y_2() {
    }
}
