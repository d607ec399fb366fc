// Stand-in for Media3's WebvttCueParser.WebvttCueInfoBuilder (androidx.media3.extractor.text.webvtt),
// imported here as webvtt.CueInfoBuilder: text and the cue settings read from the settings line.
package webvtt;

import java.util.LinkedHashMap;
import java.util.Map;

import text.CueBuilder;

public class CueInfoBuilder {
    public CharSequence text;
    public final Map<String, String> settings = new LinkedHashMap<>();

    public CueInfoBuilder() {
    }

    public CueBuilder toCueBuilder() {
        CueBuilder builder = new CueBuilder();
        builder.text = text;
        return builder;
    }
}
