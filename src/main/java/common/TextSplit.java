package common;

/**
 * A label cut in two for translation: prefix (symbols, numbering, spacing kept as they are) and
 * text (the part looked up). kind tells which producer made it.
 */
public final class TextSplit {
    public final String prefix;
    public final String text;
    public final int kind;

    public TextSplit(String prefix, String text, int kind) {
        this.prefix = prefix;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "(" + prefix + ", " + text + ")";
    }
}
