package app.text;

/**
 * A translation answer: text is the translated text (empty when every attempt failed) and
 * language the source language the service detected (empty when unknown).
 */
public class SubtitleCue {
    public final String text;
    public final String language;

    public SubtitleCue(String text, String language) {
        this.text = text;
        this.language = language;
    }

    @Override
    public String toString() {
        return "(" + text + ", " + language + ")";
    }
}
