// Stand-in for RecyclerView's LayoutParams (androidx.recyclerview.widget.RecyclerView.LayoutParams),
// imported here as license.E_2.
package license;

import android.view.ViewGroup;

public class E_2 extends ViewGroup.MarginLayoutParams {
    public E_2(int width, int height) {
        super(width, height);
    }
}
