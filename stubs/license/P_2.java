// Stand-in for RecyclerView's ViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder),
// imported here as license.P_2: a is the item view.
package license;

import android.view.View;

public abstract class P_2 {
    public final View a;

    public P_2(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.a = itemView;
    }
}
