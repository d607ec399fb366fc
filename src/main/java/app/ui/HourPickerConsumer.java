/*
 * Receives a time value and, depending on mode, either offers an hour choice for it or starts
 * catch-up playback of the channel at it. Mode 0 shows a 24-item dialog whose clicks go to
 * SeekOrTimeClick with the same time and channel; any other mode calls playCatchup directly.
 */
package app.ui;

import java.util.Locale;
import java.util.function.LongConsumer;

import pe.allerix.iptv.MainActivity;

public final class HourPickerConsumer implements LongConsumer {
    public final int mode;
    public final MainActivity activity;
    public final Channel channel;

    public HourPickerConsumer(int mode, MainActivity mainActivity, Channel channel) {
        this.mode = mode;
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final void accept(long time) {
        Channel channel = this.channel;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                String[] hours = new String[24];
                for (int i = 0; i < 24; i++) {
                    // Entries run from 00:00 to 23:00, so item i stands for hour i; Locale.US
                    // keeps the digits ASCII whatever the device locale is.
                    hours[i] = String.format(Locale.US, "%02d:00", Integer.valueOf(i));
                }
                new StyledAlertBuilder(activity).setTitle("Odaberi sat").setItems(hours, new SeekOrTimeClick(activity, time, channel)).setNegativeButton("Odustani", null).show();
                return;
            }
            default: {
                String[] strings = MainActivity.stringTable;
                activity.playCatchup(channel, time);
                return;
            }
        }
    }
}
