// Stand-in for Media3's HlsPlaylistParser (androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser),
// imported here as app.hls.PlaylistParser. Parses M3U8 text into a MasterPlaylist (when it has
// #EXT-X-STREAM-INF variants) or a MediaPlaylist (#EXTINF segments, #EXT-X-MEDIA-SEQUENCE,
// #EXT-X-TARGETDURATION, #EXT-X-DISCONTINUITY[-SEQUENCE], #EXT-X-KEY, #EXT-X-PROGRAM-DATE-TIME,
// #EXT-X-ENDLIST).
package app.hls;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaylistParser {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public PlaylistParser() {
    }

    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !stripBom(lines.get(0)).startsWith("#EXTM3U")) {
            // Plain IOException here and below, where Media3 throws its ParserException
            // subclasses.
            throw new IOException("Input does not start with the #EXTM3U header: " + uri);
        }
        String baseUrl = uri.toString();
        for (String l : lines) {
            if (l.startsWith("#EXT-X-STREAM-INF")) {
                return parseMaster(baseUrl, lines);
            }
        }
        return parseMedia(baseUrl, lines);
    }

    private static String stripBom(String s) {
        return !s.isEmpty() && s.charAt(0) == '\uFEFF' ? s.substring(1) : s;
    }

    private static MasterPlaylist parseMaster(String baseUrl, List<String> lines) throws IOException {
        ArrayList<Variant> variants = new ArrayList<>();
        boolean expectUri = false;
        for (int i = 1; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.startsWith("#EXT-X-STREAM-INF")) {
                expectUri = true;
            } else if (!l.startsWith("#") && expectUri) {
                // Only the URI is kept; Media3 also reads the tag's attributes into each variant's
                // format and collects #EXT-X-MEDIA renditions, which are ignored here.
                variants.add(new Variant(Uri.parse(resolve(baseUrl, l))));
                expectUri = false;
            }
        }
        return new MasterPlaylist(baseUrl, variants);
    }

    private static MediaPlaylist parseMedia(String baseUrl, List<String> lines) throws IOException {
        ArrayList<Segment> segments = new ArrayList<>();
        long mediaSequence = 0;
        long targetDurationUs = -1;
        int discontinuitySequence = 0;
        int discontinuities = 0;
        boolean hasEndTag = false;
        boolean hasTimeOffset = false;
        long startTimeUs = 0;
        long segmentDurationUs = 0;
        long segmentStartUs = 0;
        String keyUri = null;
        for (int i = 1; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = (long) (parseDecimal(l, "#EXT-X-TARGETDURATION:".length()) * 1_000_000L);
            } else if (l.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = (long) parseDecimal(l, "#EXT-X-MEDIA-SEQUENCE:".length());
            } else if (l.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE:")) {
                discontinuitySequence = (int) parseDecimal(l, "#EXT-X-DISCONTINUITY-SEQUENCE:".length());
            } else if (l.equals("#EXT-X-DISCONTINUITY")) {
                discontinuities++;
            } else if (l.startsWith("#EXTINF:")) {
                String value = l.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                segmentDurationUs = (long) (parseDecimal(comma < 0 ? value : value.substring(0, comma), 0) * 1_000_000L);
            } else if (l.startsWith("#EXT-X-KEY:")) {
                String method = attribute(l, "METHOD");
                // Any method but NONE marks later segments encrypted, and a missing METHOD counts
                // as NONE; Media3 requires METHOD, keeps a key URI only for AES-128 with the
                // identity key format, and leaves that URI unresolved until a chunk loads.
                if (method == null || method.equals("NONE")) {
                    keyUri = null;
                } else {
                    String key = attribute(l, "URI");
                    keyUri = key == null ? method : resolve(baseUrl, key);
                }
            } else if (l.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                if (!hasTimeOffset) {
                    try {
                        // An explicit offset is required, else this throws; Media3 reads a time
                        // without one as UTC and keeps only milliseconds.
                        OffsetDateTime time = OffsetDateTime.parse(l.substring("#EXT-X-PROGRAM-DATE-TIME:".length()).trim()
                                .replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2"));
                        long timeUs = time.toEpochSecond() * 1_000_000L + time.getNano() / 1000;
                        // The date applies to the next segment; the playlist start is earlier by
                        // the segments already listed.
                        startTimeUs = timeUs - segmentStartUs;
                        hasTimeOffset = true;
                    } catch (DateTimeParseException e) {
                        throw new IOException("Invalid #EXT-X-PROGRAM-DATE-TIME: " + l, e);
                    }
                }
            } else if (l.equals("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (!l.startsWith("#")) {
                segments.add(new Segment(l, segmentDurationUs, discontinuitySequence + discontinuities, segments.size(),
                        segmentStartUs, keyUri));
                segmentStartUs += segmentDurationUs;
                segmentDurationUs = 0;
            }
        }
        return new MediaPlaylist(baseUrl, mediaSequence, targetDurationUs, hasTimeOffset, startTimeUs, hasEndTag, segments);
    }

    private static double parseDecimal(String line, int start) throws IOException {
        String value = line.substring(start).trim();
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid number in: " + line, e);
        }
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                String value = m.group(2);
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static String resolve(String baseUrl, String reference) {
        try {
            return new URL(new URL(baseUrl), reference).toString();
        } catch (IOException e) {
            try {
                return java.net.URI.create(baseUrl).resolve(reference).toString();
            } catch (IllegalArgumentException notUri) {
                return reference;
            }
        }
    }
}
