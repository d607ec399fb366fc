/*
 * Turns a list held by MainActivity into list rows, with the constructor's mode choosing the
 * layout: mode 0 treats items as strings and shows them as short indented labels, and any other
 * mode treats them as Category objects and draws numbered, styled rows. The highlighted row comes
 * from the activity's categoryIndex and the playing marker from its playingTitle, so the list has
 * to be redrawn when either changes.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.layout.LayoutFactory;
import pe.allerix.iptv.MainActivity;

public final class ChannelListAdapter3 extends BaseAdapter {

	public final int mode;

	public final MainActivity activity;
	public final ArrayList items;

	public ChannelListAdapter3(int mode, ArrayList list, MainActivity activity) {
		super();
		this.mode = mode;
		this.activity = activity;
		this.items = list;
	}

	/**
	 * Every mode counts, returns and identifies items the same way, and an item's ID is just its
	 * position.
	 */
	public final int getCount() {
		switch (mode) {
			default:
				return items.size();
		}
	}

	public final Object getItem(int position) {
		switch (mode) {
			default:
				return items.get(position);
		}
	}

	public final long getItemId(int position) {
		switch (mode) {
			default:
				return (long) position;
		}
	}

	public final View getView(int position, View view, ViewGroup parent) {
		ArrayList list = items;
		MainActivity mainActivity = activity;
		switch (mode) {
			case 0:
				TextView label;
				// A recycled view is reused only if it is a TextView; otherwise a new label is
				// built.
				if (view instanceof TextView) {
					label = (TextView) view;
				} else {
					String[] createLabels = MainActivity.stringTable;
					label = mainActivity.createLabel("", 12, false);
				}
				// Items must be Strings in this mode, or the cast throws.
				label.setText("    " + ((String) list.get(position)));
				label.setFocusable(false);
				label.setClickable(false);
				String[] labels = MainActivity.stringTable;
				label.setLayoutParams(new AbsListView.LayoutParams(-1, mainActivity.dp(42)));
				return label;
			default:
				TextView row;
				if (view instanceof TextView) {
					row = (TextView) view;
				} else {
					row = new TextView(mainActivity);
				}
				// Items must be Category objects here, and a row is highlighted when its position
				// equals the activity's categoryIndex.
				Category category = (Category) list.get(position);
				boolean isPlaying = (position == activity.categoryIndex);
				String categoryTag = "";
				if ("youtube_video".equals(category.type)) {
					categoryTag = "SPOT";
				} else if ("youtube_audio".equals(category.type)) {
					categoryTag = "AUDIO";
				}
				String currentlyPlayingTitle = activity.playingTitle;
				String categoryTitle = category.title;
				String playingLabel = (currentlyPlayingTitle != null && currentlyPlayingTitle.equals(categoryTitle)) ? "   ♪ PUŠTA SE" : "";
				// Example: position 2, type youtube_audio, title News, neither highlighted nor
				// playing gives "   3. [AUDIO]  News"; a title equal to playingTitle also gets the
				// playing marker appended.
				row.setText(
					(isPlaying ? "▶  " : "   ") + (position + 1) + ". "
						+ (categoryTag.isEmpty() ? "" : LayoutFactory.concat("[", categoryTag, "]  "))
						+ categoryTitle + playingLabel
				);
				row.setTextSize(isPlaying ? 22 : 19);
				row.setSingleLine(true);
				row.setEllipsize(TextUtils.TruncateAt.END);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(mainActivity.dp(22), 0, mainActivity.dp(18), 0);
				row.setFocusable(false);
				row.setClickable(false);
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setCornerRadius(mainActivity.dp(8));
				if (isPlaying) {
					gradientDrawable.setColor(mainActivity.accentColor());
					gradientDrawable.setStroke(mainActivity.dp(5), -1);
					row.setTextColor(Color.BLACK);
					row.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					// Unhighlighted rows alternate between two dark fills by position parity, so
					// neighbouring rows differ.
					int mode = position % 2;
					int rowColor = (mode == 0) ? Color.rgb(15, 18, 25) : Color.rgb(8, 11, 17);
					gradientDrawable.setColor(rowColor);
					gradientDrawable.setStroke(mainActivity.dp(1), Color.rgb(45, 55, 70));
					row.setTextColor(Color.WHITE);
					row.setTypeface(Typeface.DEFAULT);
				}
				row.setBackground(gradientDrawable);
				row.setMinimumHeight(mainActivity.dp(isPlaying ? 70 : 62));
				return row;
		}
	}
}
