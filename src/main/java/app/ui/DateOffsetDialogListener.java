/*
 * Handles a pick from a list of days. Indexes below todayIndex choose a day, which goes to the
 * callback as epoch milliseconds at local noon. Indexes at or above it reopen the date picker
 * shifted by 30 days.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.function.LongConsumer;

import pe.allerix.iptv.MainActivity;

public final class DateOffsetDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity v4dynamicDidChange;
    public final int todayIndex;
    public final int offsetDays;
    public final LongConsumer callback;
    public final Channel picker;

    public DateOffsetDialogListener(MainActivity direct, int todayIndex, int offsetDays, LongConsumer callback, Channel picker) {
        this.v4dynamicDidChange = direct;
        this.todayIndex = todayIndex;
        this.offsetDays = offsetDays;
        this.callback = callback;
        this.picker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] strArr = MainActivity.stringTable;
        MainActivity direct = this.v4dynamicDidChange;
        direct.getClass();
        int todayIndex = this.todayIndex;
        LongConsumer longConsumer = this.callback;
        if (i >= todayIndex) {
            Channel picker = this.picker;
            // At todayIndex with offsetDays above zero, the picker moves 30 days nearer today,
            // clamped at 0 (20 gives 0); any other case moves 30 days further back.
            if (this.offsetDays <= 0 || i != todayIndex) {
                direct.showDatePicker(picker, this.offsetDays + 30, longConsumer);
                return;
            } else {
                direct.showDatePicker(picker, Math.max(0, this.offsetDays - 30), longConsumer);
                return;
            }
        }
        Calendar calendar = Calendar.getInstance();
        // Field 5 is DAY_OF_MONTH: offsetDays 30 with index 2 gives the day 32 days before today.
        calendar.add(5, (-this.offsetDays) - i);
        // Fields 11 to 14 are hour of day, minute, second and millisecond, which gives exactly
        // 12:00.
        calendar.set(11, 12);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        longConsumer.accept(calendar.getTimeInMillis());
    }
}
