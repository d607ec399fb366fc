// Stand-in for Media3 DASH's Representation (androidx.media3.exoplayer.dash.manifest.Representation),
// referenced here as Y.m_2: b = the base URLs (Y.b_2), a() = the cache key, or null when none is set.
package Y;

import java.util.ArrayList;
import java.util.List;

public class m_2 {
    public final List<Object> b;
    private final String cacheKey;

    public m_2(List<?> baseUrls, String cacheKey) {
        this.b = new ArrayList<Object>(baseUrls);
        this.cacheKey = cacheKey;
    }

    public String a() {
        return cacheKey;
    }
}
