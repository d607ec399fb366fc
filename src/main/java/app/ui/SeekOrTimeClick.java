/*
 * Handles clicks in two dialogs, picking the behaviour by constructor. One form clears the
 * activity's pending-seek flag and, if the same channel is still current, moves playback to 1.5 s
 * before the stored time. The other turns the tapped hour into a list of 60 minute labels and
 * opens a minute picker that continues with a MinuteClickListener.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.Locale;

import pe.allerix.iptv.MainActivity;

public final class SeekOrTimeClick implements DialogInterface.OnClickListener {
	public final int kind;
	public final MainActivity activity;
	public final long timeMillis;
	public final Channel source;

	public SeekOrTimeClick(MainActivity activity, Channel source, long timeMillis) {
		this.kind = 0;
		this.activity = activity;
		this.source = source;
		this.timeMillis = timeMillis;
	}

	public SeekOrTimeClick(MainActivity activity, long timeMillis, Channel source) {
		this.kind = 1;
		this.activity = activity;
		this.timeMillis = timeMillis;
		this.source = source;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int i;
		switch (kind) {
			case 0: {
				long archiveMs = timeMillis;
				MainActivity a = activity;
				// The flag is cleared before any check, so it resets even when no seek happens.
				a.seekPending = false;
				// The seek applies only while the dialog's channel is still playing.
				if (a.currentChannel == source && a.mediaSource != null) {
					try {
						// The target is 1.5 s before the stored time, floored at zero: 10,000
						// gives 8,500 and 1,000 gives 0.
						a.mediaSource.o(5, Math.max(0L, archiveMs - 1500L));
						a.mediaSource.m();
						break;
					} catch (Throwable ignored) {
					}
				}
				break;
			}
			case 1: {
				MainActivity a = activity;
				// User selects an exact minute in the chosen hour.
				String[] labels = new String[60];
				// The tapped index is used as the hour, so index 7 produces 07:00 through 07:59.
				for (i = 0; i < 60; i++) labels[i] = String.format(Locale.US, "%02d:%02d", which, i);
				new StyledAlertBuilder(a)
					.setTitle("Odaberi minute")
					.setItems(labels, new MinuteClickListener(which, timeMillis, a, source))
					.setNegativeButton("Odustani", null)
					.show();
				break;
			}
		}
	}
}
