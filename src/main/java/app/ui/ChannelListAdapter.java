/*
 * Feeds channel rows to a ListView, building each row in code once and reusing it through a
 * RowHolder kept as the view's tag. getView binds the icon, the title and a subtitle built from
 * info and category. It then restyles the row as focused when the list has focus and this position
 * is selected. compact shrinks the icon and text heights, and showChecks adds a check mark before
 * watched channels.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/** Channel list adapter that reuses row views. */
public final class ChannelListAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final ArrayList items;
    /**
     * compact gives a 28x44 dp icon and a 44 dp text column, instead of 40x60 dp and 52 dp.
     */
    public final boolean compact;
    /**
     * When false, isWatched is never called, because the && short-circuits.
     */
    public final boolean showChecks;
    public final ListView listView;

    public ChannelListAdapter(MainActivity activity, ArrayList items, boolean compact, boolean showChecks, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.compact = compact;
        this.showChecks = showChecks;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only names the same channel while items keeps
        // its order.
        return i;
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup parent) {
        Channel channel = (Channel) items.get(i);
        RowHolder holder;
        View row;
        MainActivity activity = this.activity;

        // A recycled view is reused only if its tag is a RowHolder; any other view is ignored and
        // a new row is built.
        if (recycledView != null && recycledView.getTag() instanceof RowHolder) {
            row = recycledView;
            holder = (RowHolder) row.getTag();
        } else {
            holder = new RowHolder();
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            String[] strings = MainActivity.stringTable;
            root.setPadding(activity.dp(3), activity.dp(2), activity.dp(4), activity.dp(2));
            // This first background only lasts until the bind below, which rebuilds it on every
            // call.
            GradientDrawable rowBg = activity.roundedBackground(Color.rgb(9, 9, 11), 5);
            rowBg.setStroke(activity.dp(1), Color.rgb(30, 30, 35));
            root.setBackground(rowBg);
            holder.layout = root;

            holder.icon = new ImageView(activity);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.icon.setBackgroundColor(activity.placeholderColor);
            root.addView(holder.icon, new LinearLayout.LayoutParams(compact ? activity.dp(28) : activity.dp(40), compact ? activity.dp(44) : activity.dp(60)));

            LinearLayout textColumn = new LinearLayout(activity);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setPadding(activity.dp(7), 0, 0, 0);

            holder.title = activity.makeText(11, "");
            holder.title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            // -1 is MATCH_PARENT, so title and subtitle fill the text column, which takes width 0
            // and weight 1 to use the space beside the icon.
            textColumn.addView(holder.title, new LinearLayout.LayoutParams(-1, compact ? activity.dp(24) : activity.dp(28)));

            holder.subtitle = activity.makeText(8, "");
            holder.subtitle.setSingleLine(true);
            holder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
            textColumn.addView(holder.subtitle, new LinearLayout.LayoutParams(-1, compact ? activity.dp(16) : activity.dp(20)));
            root.addView(textColumn, new LinearLayout.LayoutParams(0, compact ? activity.dp(44) : activity.dp(52), 1f));
            root.setTag(holder);
            row = root;
        }

        ImageView icon = holder.icon;
        String[] strings = MainActivity.stringTable;
        // From here on the code runs for new and recycled rows alike, so every per-channel value
        // must be set here, or a reused row would keep the previous channel's text.
        activity.bindIcon(icon, channel);
        holder.title.setText(channel.name == null ? "" : channel.name);
        String primary = channel.info == null ? "" : channel.info.trim();
        // The category is added only if it is non-blank and not "Sadržaj" (case ignored), and the
        // bullet only if info is non-empty. Example: info " HD " and category "Sport" give "HD   •
        // Sport"; empty info gives just "Sport".
        String subtitle = channel.category == null || channel.category.trim().isEmpty() || "Sadržaj".equalsIgnoreCase(channel.category.trim()) ? primary : primary + (primary.isEmpty() ? "" : "   •   ") + channel.category.trim();
        holder.subtitle.setText((showChecks && activity.isWatched(channel) ? "✓ " : "") + subtitle);
        // A row counts as focused only while the list itself holds focus and its selected position
        // is i. The style is reapplied on each bind because a reused row may have been the focused
        // one.
        boolean focused = listView.hasFocus() && i == listView.getSelectedItemPosition();
        GradientDrawable rowBg = activity.roundedBackground(focused ? Color.rgb(238, 238, 242) : Color.rgb(9, 9, 11), 5);
        // Focused rows get a light fill, a 2 dp accent stroke and dark text; other rows get the
        // dark fill, a 1 dp grey stroke and light text.
        rowBg.setStroke(activity.dp(focused ? 2 : 1), focused ? activity.accentColor() : Color.rgb(30, 30, 35));
        holder.layout.setBackground(rowBg);
        holder.title.setTextColor(focused ? Color.BLACK : Color.WHITE);
        holder.subtitle.setTextColor(focused ? Color.rgb(45, 45, 50) : Color.rgb(160, 160, 168));

        // Clear platform selection states; the row background already shows focus.
        holder.layout.setSelected(false);
        holder.layout.setActivated(false);
        return row;
    }
}
