// Stand-in for Media3 DASH's BaseUrl (androidx.media3.exoplayer.dash.manifest.BaseUrl), referenced here
// as Y.b_2: a = the URL.
package Y;

public class b_2 {
    public final String a;

    public b_2(String url) {
        this.a = url;
    }
}
