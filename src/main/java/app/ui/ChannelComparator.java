/*
 * Orders items in one of three ways, chosen by the mode fixed at construction. Mode 0 orders
 * Channel objects by their parsed channel number, then by sortPosition. Mode 1 orders number
 * strings by their numeric value, then as plain text. Any other mode orders Channel objects by
 * lastWatched, newest first. The comparator is raw, so the caller must pass only elements of the
 * type the chosen mode casts to, or compare throws ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import pe.allerix.iptv.MainActivity;

public final class ChannelComparator implements Comparator {
    public final int mode;
    public final MainActivity activity;

    public ChannelComparator(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final int compare(Object first, Object second) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Channel left = (Channel) first;
                Channel right = (Channel) second;
                String[] strings = MainActivity.stringTable;
                activity.getClass();
                // numberText is normalized before it is parsed. A key below zero means the channel
                // has no usable number.
                int leftKey = MainActivity.channelNumber(MainActivity.normalizeNumber(left.numberText));
                int rightKey = MainActivity.channelNumber(MainActivity.normalizeNumber(right.numberText));
                int max = Integer.MAX_VALUE;
                int result;
                if (leftKey != rightKey) {
                    // A negative key becomes Integer.MAX_VALUE, so unnumbered channels sort after
                    // numbered ones. For example, keys 7 and -1 compare as 7 against 2147483647,
                    // which gives a negative result and puts 7 first.
                    result = Integer.compare(leftKey < 0 ? Integer.MAX_VALUE : leftKey, rightKey < 0 ? Integer.MAX_VALUE : rightKey);
                } else {
                    // Equal keys, including two unnumbered channels that share the same negative
                    // key, fall back to sortPosition. Negative positions are pushed to the end in
                    // the same way.
                    int leftPos = MainActivity.sortPosition(left);
                    int rightPos = MainActivity.sortPosition(right);
                    result = Integer.compare(leftPos < 0 ? Integer.MAX_VALUE : leftPos, rightPos >= 0 ? rightPos : max);
                }
                return result;
            }
            case 1: {
                String leftText = (String) first;
                String rightText = (String) second;
                String[] strings = MainActivity.stringTable;
                activity.getClass();
                int leftKey = MainActivity.channelNumber(leftText);
                int rightKey = MainActivity.channelNumber(rightText);
                // Numbers that parse use numeric order, so "9" comes before "10". They come before
                // the unnumbered ones, which keep plain string order, e.g. "10" before "abc".
                int result = Integer.compare(leftKey < 0 ? Integer.MAX_VALUE : leftKey, rightKey < 0 ? Integer.MAX_VALUE : rightKey);
                return result != 0 ? result : leftText.compareTo(rightText);
            }
            default: {
                Channel left = (Channel) first;
                Channel right = (Channel) second;
                String[] strings = MainActivity.stringTable;
                activity.getClass();
                // The arguments are swapped, so a larger lastWatched value sorts earlier and the
                // list runs in descending order.
                return Long.compare(MainActivity.lastWatched(right), MainActivity.lastWatched(left));
            }
        }
    }
}
