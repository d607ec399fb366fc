/*
 * Describes one playable stream with fixed request headers and chooses the User-Agent to send.
 * userAgent tries four sources in order: the fixed Lavf string in ffmpeg mode, then a non-empty
 * override, then a non-empty User-Agent header, then a set-top-box browser string. withUserAgent
 * derives a copy whose override and headers agree.
 */
package app.portal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StreamSource {
    public String userAgentOverride;
    /**
     * Starts at -1, and withUserAgent copies it to the new instance.
     */
    public int index;
    public final String url;
    public final String title;
    public final String source;
    public final boolean ffmpeg;
    public final Map headers;

    public StreamSource(String str, String str2, String str3, LinkedHashMap linkedHashMap, boolean z) {
        this.index = -1;
        this.url = str;
        this.title = str2;
        this.source = str3;
        this.ffmpeg = z;
        // A read-only copy that keeps insertion order, so later changes to the caller's map do not
        // show through.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap(linkedHashMap));
    }

    public final String userAgent() {
        // ffmpeg mode ignores both the override and the headers.
        if (this.ffmpeg) {
            return "Lavf/60.16.100";
        }
        String str = this.userAgentOverride;
        if (str != null && !str.isEmpty()) {
            return this.userAgentOverride;
        }
        String str2 = (String) this.headers.get("User-Agent");
        if (str2 != null && !str2.isEmpty()) {
            return str2;
        }
        return "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3";
    }

    // Copy with the given user agent headers; unchanged in ffmpeg mode or for an empty agent.
    public final StreamSource withUserAgent(String str, String str2) {
        // A null agent would throw here, and an empty one returns this same instance.
        if (this.ffmpeg || str.isEmpty()) {
            return this;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(this.headers);
        linkedHashMap.put("User-Agent", str);
        // When the second value is empty, any X-User-Agent already present in the headers is kept.
        if (!str2.isEmpty()) {
            linkedHashMap.put("X-User-Agent", str2);
        }
        // The copy always has ffmpeg off, which the early return above guarantees matches this
        // instance.
        StreamSource streamSource = new StreamSource(this.url, this.title, this.source, linkedHashMap, false);
        streamSource.index = this.index;
        streamSource.userAgentOverride = str;
        return streamSource;
    }
}
