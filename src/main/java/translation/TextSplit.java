package translation;

/**
 * A subtitle translation result: the translated text and the source language the service
 * detected ("auto" or "und" when it could not tell). kind tells which producer made it.
 */
public final class TextSplit {
    public final String translatedText;
    public final String detectedLanguage;
    public final int kind;

    public TextSplit(String translatedText, String detectedLanguage, int kind) {
        this.translatedText = translatedText;
        this.detectedLanguage = detectedLanguage;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "(" + translatedText + ", " + detectedLanguage + ")";
    }
}
