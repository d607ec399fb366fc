// Stand-in for Media3's DataSource.Factory (androidx.media3.datasource.DataSource.Factory),
// imported here as R.g_2. D() is createDataSource.
package R;

public interface g_2 {
    h_2 D();
}
