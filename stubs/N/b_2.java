// Stand-in for Media3's Cue, referenced here as N.b_2 (a = text).
package N;

public class b_2 extends caption.Cue {
    public final CharSequence a;

    public b_2(CharSequence text) {
        super(text);
        this.a = text;
    }
}
