/*
 * Supplies the rows of a channel ListView, each a horizontal LinearLayout built in code with a row
 * number, a logo, the channel name, the current programme, the next programme and a favourite
 * star. getView reuses a recycled row when its tag is a ViewHolder; otherwise it builds the row
 * once and stores the holder in the tag. After that, every call rebinds the row's content from the
 * Channel at that position. The logo, archive flag, programme schedule and favourite state all
 * come from the owning MainActivity, and a click on the star goes to a ClickHandler that carries
 * this adapter and the channel.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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
import java.util.Objects;

import app.dispatch2.ClickHandler;
import pe.allerix.iptv.MainActivity;

public final class ChannelListAdapter2 extends BaseAdapter {
    public final MainActivity activity;
    /**
     * Raw list whose elements are cast to Channel in getView, so every element must be a Channel
     * or binding throws ClassCastException.
     */
    public final ArrayList items;
    /**
     * Selects a 48dp instead of a 50dp height for the number and text cells.
     */
    public final boolean compact;
    /**
     * Read only to find the selected position, so the star can be highlighted in TV mode.
     */
    public final ListView listView;

    public ChannelListAdapter2(MainActivity activity, ArrayList items, boolean compact, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.compact = compact;
        this.listView = listView;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        return this.items.get(i);
    }

    public final long getItemId(int i) {
        // The position serves as the ID, so IDs follow the row's place in the list, not the
        // channel.
        return (long) i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        View inflated;
        ViewHolder holder;
        Channel item = (Channel) this.items.get(i);

        // Only a view tagged with a ViewHolder is reused; a null or foreign view leads to a full
        // row build.
        boolean useCachedHolder = convertView != null && convertView.getTag() instanceof ViewHolder;
        View view = convertView;
        if (useCachedHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(this.activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            final GradientDrawable normalBackground = this.activity.roundedBackground(Color.rgb(10, 10, 12), 5);
            String[] strings = MainActivity.stringTable;
            normalBackground.setStroke(this.activity.dp(1), Color.rgb(28, 28, 32));
            GradientDrawable selectedBackground = this.activity.roundedBackground(Color.rgb(15, 64, 36), 5);
            selectedBackground.setStroke(this.activity.dp(2), Color.rgb(55, 170, 95));
            // A StateListDrawable uses the first state set that matches in the order added, so the
            // empty set added last acts as the default and selected, activated or pressed rows all
            // get the green background.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, selectedBackground);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedBackground);
            stateListDrawable.addState(new int[0], normalBackground);
            row.setBackground(stateListDrawable);
            row.setPadding(0, 0, this.activity.dp(4), 0);
            holder.title = this.activity.makeText(11, "");
            holder.title.setTextColor(Color.rgb(145, 145, 152));
            holder.title.setGravity(Gravity.CENTER);
            row.addView(holder.title, new LinearLayout.LayoutParams(this.activity.dp(34), this.activity.dp(this.compact ? 48 : 50)));
            holder.poster = new ImageView(this.activity);
            holder.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.poster.setBackgroundColor(0);
            row.addView(holder.poster, new LinearLayout.LayoutParams(this.activity.dp(48), this.activity.dp(44)));
            holder.subtitle = this.activity.makeText(12, "");
            holder.subtitle.setTextColor(-1);
            holder.subtitle.setSingleLine(true);
            holder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.subtitle.setPadding(this.activity.dp(8), 0, this.activity.dp(4), 0);
            // The three text columns have width 0 and weights 30, 36 and 34, so they share the
            // width left after the fixed 34dp, 48dp and 48dp cells; with 300px left, name gets
            // 90px, current programme 108px and next programme 102px.
            row.addView(holder.subtitle, new LinearLayout.LayoutParams(0, this.activity.dp(this.compact ? 48 : 50), 30.0f));
            holder.duration = this.activity.makeText(11, "");
            holder.duration.setSingleLine(true);
            holder.duration.setEllipsize(TextUtils.TruncateAt.END);
            holder.duration.setTextColor(Color.rgb(220, 220, 224));
            holder.duration.setPadding(this.activity.dp(8), 0, this.activity.dp(6), 0);
            row.addView(holder.duration, new LinearLayout.LayoutParams(0, this.activity.dp(this.compact ? 48 : 50), 36.0f));
            holder.info = this.activity.makeText(11, "");
            holder.info.setSingleLine(true);
            holder.info.setEllipsize(TextUtils.TruncateAt.END);
            holder.info.setTextColor(Color.rgb(165, 165, 172));
            holder.info.setPadding(this.activity.dp(8), 0, this.activity.dp(6), 0);
            row.addView(holder.info, new LinearLayout.LayoutParams(0, this.activity.dp(this.compact ? 48 : 50), 34.0f));
            holder.badge = this.activity.makeText(25, "☆");
            holder.badge.setGravity(Gravity.CENTER);
            // The star is clickable but not focusable, so D-pad focus stays on the row while touch
            // still reaches the star.
            holder.badge.setFocusable(false);
            holder.badge.setClickable(true);
            holder.badge.setTag("favorite_star_v132");
            row.addView(holder.badge, new LinearLayout.LayoutParams(this.activity.dp(48), this.activity.dp(48)));
            view = row;
            view.setTag(holder);
        }
        inflated = view;
        // Row numbers are 1-based; position 0 shows "1".
        MainActivity.setTextIfChanged(this.activity, holder.title, String.valueOf(i + 1));
        // Reload the logo only when the row now shows another channel or the logo changed
        if (holder.item != item || !Objects.equals(holder.label, item.logo)) {
            // The old image is cleared first so a recycled row does not keep the previous
            // channel's logo while loadLogo runs.
            holder.poster.setImageDrawable(null);
            this.activity.loadLogo(holder.poster, item);
            holder.item = item;
            holder.label = item.logo;
        }
        // A clock mark is appended to the name when the activity reports an archive for the
        // channel.
        MainActivity.setTextIfChanged(this.activity, holder.subtitle, item.name + (this.activity.hasArchive(item) ? "  ◷" : ""));
        final ArchiveRange current = this.activity.currentProgram(item);
        final ArchiveRange next = this.activity.nextProgram(item);
        // With no current programme a fixed placeholder text is shown; a missing next programme
        // leaves that cell empty.
        MainActivity.setTextIfChanged(this.activity, holder.duration, current == null ? "Nema informacija" : current.title);
        MainActivity.setTextIfChanged(this.activity, holder.info, next != null ? next.title : "");
        final TextView textView = holder.badge;
        boolean favorite = this.activity.isFavorite(item);
        // The focus highlight applies only in TV mode and only to the row at the ListView's
        // selected position.
        boolean focused = MainActivity.isTvMode() && this.listView.getSelectedItemPosition() == i;
        textView.setText(favorite ? "★" : "☆");
        textView.setTextColor(favorite ? this.activity.accentColor() : Color.rgb(180, 180, 190));
        textView.setContentDescription((favorite ? "Ukloni iz favorita: " : "Dodaj u favorite: ") + item.name);
        // Colour 0 is fully transparent, so an unfocused star has no visible fill and no stroke.
        GradientDrawable badgeBackground = this.activity.roundedBackground(focused ? Color.rgb(45, 55, 70) : 0, 6);
        if (focused) {
            badgeBackground.setStroke(this.activity.dp(2), this.activity.focusColor());
        }
        textView.setBackground(badgeBackground);
        // The listener is replaced on every bind so it always refers to the channel the row now
        // shows, not the one it was built for.
        textView.setOnClickListener(new ClickHandler(3, this, item));
        return inflated;
    }
}
