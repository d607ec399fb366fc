// Stand-in for Media3's WebvttCueParser (androidx.media3.extractor.text.webvtt.WebvttCueParser), imported here
// as webvtt.CueTextParser: parseSettings reads "name:value" settings, parseText gives the cue text without its
// tags and with its character references decoded.
package webvtt;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CueTextParser {
    public static final Pattern cuePattern = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$");
    private static final Pattern SETTING = Pattern.compile("(\\S+?):(\\S+)");

    private CueTextParser() {
    }

    public static void parseSettings(String settings, CueInfoBuilder builder) {
        Matcher matcher = SETTING.matcher(settings);
        while (matcher.find()) {
            builder.settings.put(matcher.group(1), matcher.group(2));
        }
    }

    public static CharSequence parseText(String id, String markup, List<Object> styles) {
        String text = markup.replaceAll("<[^>]*>", "");
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
