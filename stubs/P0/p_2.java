// Stand-in for the track output of Media3's SubtitleExtractor that takes parsed cues and writes them as samples,
// referenced here as P0.p_2: a is the downstream track output, c the reusable sample buffer, h the subtitle format.
package P0;

public class p_2 {
    public final s0.F_2 a;
    public final O.u_2 c = new O.u_2();
    public final L.q_2 h;

    public p_2(s0.F_2 output, L.q_2 format) {
        this.a = output;
        this.h = format;
    }
}
