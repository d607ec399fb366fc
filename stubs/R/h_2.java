// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), imported here as R.h_2.
// Implementors write j (addTransferListener), q (open), read, y (getUri), s (getResponseHeaders)
// and close; the other method names of R.c_2 forward to those.
package R;

public interface h_2 extends c_2 {
}
