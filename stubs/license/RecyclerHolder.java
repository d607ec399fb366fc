// Stand-in for RecyclerView's ViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder) as the key of the
// view-info store, referenced here as license.RecyclerHolder (license.LicenseClient only uses it as a map key);
// license.P_2, the ViewHolder with its item view, extends it.
package license;

public abstract class RecyclerHolder {
}
