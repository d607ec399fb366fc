/*
 * Takes the day, hour and clicked minute of the archive picker and turns them into one start time
 * for the channel's catch-up playback, which it starts only if that time has already passed.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.Calendar;

import pe.allerix.iptv.MainActivity;

/**
 * The minute of the archive picker (SeekOrTimeClick 1): plays the channel's archive from the
 * chosen hour and minute of the chosen day.
 */
public final class MinuteClickListener implements DialogInterface.OnClickListener {
    public final int hour;
    public final long dayMillis;
    public final MainActivity activity;
    public final Channel channel;

    public MinuteClickListener(int hour, long dayMillis, MainActivity activity, Channel channel) {
        this.hour = hour;
        this.dayMillis = dayMillis;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the start falls exactly on the minute; for
        // example, hour 20 and minute 15 give 20:15:00.000 of that day in the device's time zone.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // A time later than now shows a notice and leaves the dialog open, so the user can pick
        // another minute.
        if (time > System.currentTimeMillis()) {
            activity.showToast("Odabrano vrijeme još nije u arhivi");
            return;
        }
        dialog.dismiss();
        activity.playCatchup(channel, time);
    }
}
