// The app's own radio station match (absent from the first commit): a station's name and stream
// URL, as the assistant's "radio by name" result hands them to TaggedRunnable 22. RadioStation, the
// directory's station, is one, so a found RadioStation passes as a StationMatch.
package app.ui;

public class StationMatch {
    public final String name;
    public final String url;

    public StationMatch(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
