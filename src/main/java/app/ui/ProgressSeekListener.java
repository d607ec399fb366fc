/*
 * Maps a seek bar whose progress runs 0 to 1000 onto the player's duration. While the user drags,
 * onProgressChanged previews the target time in the label and keeps the controls visible. The
 * shared seekingFlag array holds true between start and stop of touch, and the caller keeps a
 * reference to it. The hide timer is cancelled at touch start and rescheduled on each user change
 * and at stop. On release the player seeks, and the position and time are recorded on the
 * activity.
 */
package app.ui;

import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final TextView timeLabel;
    public final boolean[] seekingFlag;

    public ProgressSeekListener(MainActivity activity, TextView timeLabel, boolean[] flag) {
        seekingFlag = flag;
        this.activity = activity;
        this.timeLabel = timeLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code rather than the user do not update the label or the timer.
        if (!fromUser || activity.player == null)
            return;
        long duration = activity.player.getDurationMs();
        if (duration > 0L) {
            // progress runs from 0 to 1000
            long position = duration * (long) progress / 1000L;
            timeLabel.setText(pe.allerix.iptv.MainActivity.formatDuration(position) + " / " + pe.allerix.iptv.MainActivity.formatDuration(duration));
        }
        activity.scheduleControlsHide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekingFlag[0] = true;
        activity.handler.removeCallbacks(activity.hideControlsTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekingFlag[0] = false;
        if (activity.player != null) {
            long duration = activity.player.getDurationMs();
            if (duration > 0L) {
                // Uses the same 0 to 1000 mapping. No seek happens when the duration is zero or
                // negative, but the controls hide is still rescheduled.
                long position = duration * (long) seekBar.getProgress() / 1000L;
                activity.player.seekTo(position);
                activity.lastSeekPosition = position;
                activity.pendingSeekPosition = position;
                activity.lastSeekAt = SystemClock.elapsedRealtime();
            }
        }
        activity.scheduleControlsHide();
    }
}
