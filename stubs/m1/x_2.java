// Stand-in for RecyclerView's Adapter (androidx.recyclerview.widget.RecyclerView.Adapter), imported
// here as m1.x_2: a() is the item count, b(holder, position) binds, c(parent) creates a holder.
// It also serves as a list adapter, so the rows can be shown in an android.widget.ListView.
package m1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import license.P_2;

public abstract class x_2 extends BaseAdapter {
    public abstract int a();

    public abstract void b(P_2 holder, int position);

    public abstract P_2 c(ViewGroup parent);

    @Override
    public final int getCount() {
        return a();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        P_2 holder = convertView != null && convertView.getTag() instanceof P_2 ? (P_2) convertView.getTag() : null;
        if (holder == null) {
            holder = c(parent);
            holder.a.setTag(holder);
        }
        b(holder, position);
        return holder.a;
    }
}
