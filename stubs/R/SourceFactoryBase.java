// Stand-in for Media3's DataSource.Factory (androidx.media3.datasource.DataSource.Factory),
// imported here as R.SourceFactoryBase (implemented by app.ui.SourceFactory). Implementors write
// createSource(); D() of R.g_2 forwards to it.
package R;

public interface SourceFactoryBase extends g_2 {
    Result createSource();

    @Override
    default h_2 D() {
        return createSource();
    }
}
