// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), imported here as
// R.Result (what app.ui.SourceFactory creates). See R.c_2.
package R;

public interface Result extends h_2 {
}
