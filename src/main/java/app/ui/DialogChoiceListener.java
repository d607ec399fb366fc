/*
 * One dialog click listener whose kind picks among three behaviours, and the meaning of first,
 * second and third depends on kind. Kinds 0 and 1 copy the chosen label from a String array into
 * the activity's primary or secondary choice, show it on a Button, re-apply choices and then run
 * an ActionCallback. Any other kind treats the click index as a pick from an array of minute
 * durations and starts archive playback for a Channel.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pe.allerix.iptv.MainActivity;

/**
 * Merged events.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Callers must pass argument types that match kind, or the casts in onClick throw
     * ClassCastException; which must also index inside the array passed as first or second.
     */
    public DialogChoiceListener(MainActivity activity, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0: {
                activity.primaryChoice = ((String[]) first)[which];
                ((Button) second).setText(activity.primaryChoice);
                // applyChoices runs after the field is set, so it sees the new choice, and the
                // callback runs last.
                activity.applyChoices();
                ((ActionCallback) third).run();
                break;
            }

        case 1: {
                activity.secondaryChoice = ((String[]) first)[which];
                ((Button) second).setText(activity.secondaryChoice);
                activity.applyChoices();
                ((ActionCallback) third).run();
                break;
            }

        default: {
            ArchiveRange r = new ArchiveRange();
            // Durations are minutes: choosing 90 for a start of 20:00 gives an end of 21:30, or
            // the current time if that is earlier; the 60000L constant widens the product to long,
            // so large minute counts do not overflow int.
            r.start = ((Calendar) first).getTimeInMillis();
            long now = System.currentTimeMillis();
            // The archive window never reaches past the current time.
            r.end = Math.min(now, r.start + ((int[]) second)[which] * 60000L);
            r.title = "Arhiva " + new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault()).format(((Calendar) first).getTime());
            activity.playArchive((Channel) third, r);
            break;
        }
        }
    }
}
