// Stand-in for RecyclerView's ViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder),
// imported here as license.RecyclerHolder; LicenseClient's view-info-store role only uses it as a key.
package license;

public class RecyclerHolder {
}
