/*
 * Immutable holder tying a channel index, group index and title to a MainActivity; it has no
 * behavior of its own.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class ChannelRef {

    public final MainActivity activity;

    public final int channelIndex;

    public final int groupIndex;

    public final String title;

    public ChannelRef(int channelIndex, int groupIndex, String title, MainActivity activity) {

        this.activity = activity;

        this.channelIndex = channelIndex;

        this.groupIndex = groupIndex;

        this.title = title;
    }

}
