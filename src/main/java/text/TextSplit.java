package text;

import app.text.SubtitleCue;

/**
 * A cached subtitle translation (see app.ui.SubtitleCache): the translated text and the language
 * it was detected as. kind tells which producer made it.
 */
public final class TextSplit extends SubtitleCue {
    public final int kind;

    public TextSplit(String text, String language, int kind) {
        super(text, language);
        this.kind = kind;
    }
}
