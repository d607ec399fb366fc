// Stand-in for RecyclerView's ViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder),
// imported here as license.P_2: a is the item view. It is also a license.RecyclerHolder (the same ViewHolder as
// the view-info store key).
package license;

import android.view.View;

public abstract class P_2 extends RecyclerHolder {
    public final View a;

    public P_2(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.a = itemView;
    }
}
