// Stand-in for Media3 DASH's RangedUri (androidx.media3.exoplayer.dash.manifest.RangedUri), referenced
// here as Y.j_2: a = start, b = length (-1 when unbounded), c = the URI relative to a base URL.
package Y;

public class j_2 {
    public final long a;
    public final long b;
    public final String c;

    public j_2(String referenceUri, long start, long length) {
        this.c = referenceUri == null ? "" : referenceUri;
        this.a = start;
        this.b = length;
    }
}
