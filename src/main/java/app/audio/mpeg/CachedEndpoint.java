/*
 * Holds a stream URL with a read-only copy of its request headers, stamped with the monotonic
 * clock time at creation so callers can judge its age.
 */
package app.audio.mpeg;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CachedEndpoint {

   public final Map headers;
   public final long createdAtMs;
   public final String url;


   public CachedEndpoint(String url, HashMap headers) {
      this.url = url;
      this.headers = Collections.unmodifiableMap(new LinkedHashMap(headers));
      this.createdAtMs = SystemClock.elapsedRealtime();
   }
}
