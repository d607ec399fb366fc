// Stand-in for Media3's DefaultHttpDataSource.Factory seen as a DataSource.Factory
// (androidx.media3.datasource.DataSource.Factory), imported here as app.datasource.SourceProvider.
// createRequest() is createDataSource; D() of R.g_2 forwards to it.
package app.datasource;

public interface SourceProvider extends R.g_2 {
    Request createRequest();

    @Override
    default R.h_2 D() {
        return createRequest();
    }
}
