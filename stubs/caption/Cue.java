// Stand-in for Media3's Cue, imported here as caption.Cue (see text.Cue).
package caption;

public class Cue extends text.Cue {
    public Cue(CharSequence text) {
        super(text);
    }

    /** Media3's full constructor; the stand-in keeps only the text (layout is the view's default). */
    public Cue(CharSequence text, android.text.Layout.Alignment textAlignment, android.text.Layout.Alignment multiRowAlignment,
            android.graphics.Bitmap bitmap, float line, int lineType, int lineAnchor, float position, int positionAnchor,
            int textSizeType, float textSize, float size, float bitmapHeight, boolean windowColorSet, int windowColor,
            int verticalType, float shearDegrees) {
        super(text);
    }
}
