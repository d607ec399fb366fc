package text;

/**
 * A cached subtitle translation: the translated text and the language it was detected as.
 * kind tells which producer made it.
 */
public final class TextSplit {
    public final String text;
    public final String language;
    public final int kind;

    public TextSplit(String text, String language, int kind) {
        this.text = text;
        this.language = language;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "(" + text + ", " + language + ")";
    }
}
