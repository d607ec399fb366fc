// Stand-in for Media3's DefaultHttpDataSource.Factory seen as a DataSource.Factory
// (androidx.media3.datasource.DataSource.Factory), imported here as R.SourceProvider. It narrows
// createRequest() of app.datasource.SourceProvider to R.Request.
package R;

public interface SourceProvider extends app.datasource.SourceProvider {
    @Override
    Request createRequest();
}
