/*
 * Runs one of two background jobs, chosen by which constructor built the object. The first job
 * loads an archive day's schedule for a channel. It keeps only programmes that start on that day,
 * lie in the channel's archive window and have already started, sorts them by start time, and
 * passes them to the UI thread through a BackgroundTask. The second job restarts playback, but
 * only while the activity still shows the same channel and playback generation. After a restart it
 * schedules a PlaybackCheck 3.5 seconds later.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import pe.allerix.iptv.MainActivity;

public final class EpgDayLoader implements Runnable {
	/**
	 * Value 0 (set by the second constructor) selects the schedule job; value 1 (set by the first
	 * constructor) falls to the default branch, which is the playback restart.
	 */
	public final int kind;
	public final MainActivity activity;
	public final Channel source;
	/**
	 * The selected day's start time in the schedule job; the restart job only forwards it to
	 * PlaybackCheck.
	 */
	public final long dayMillis;
	/**
	 * The channel index in the schedule job; in the restart job it is compared against the
	 * activity's playbackGeneration.
	 */
	public final int index;
	public final String sourceId;

	/**
	 * Both constructors take the same values in a different order, and that order alone decides
	 * the job.
	 */
	public EpgDayLoader(MainActivity activity, int index, Channel source, String sourceId, long dayMillis) {
		this.kind = 1;
		this.activity = activity;
		this.index = index;
		this.source = source;
		this.sourceId = sourceId;
		this.dayMillis = dayMillis;
	}

	public EpgDayLoader(MainActivity activity, Channel source, long dayMillis, int index, String sourceId) {
		this.kind = 0;
		this.activity = activity;
		this.source = source;
		this.dayMillis = dayMillis;
		this.index = index;
		this.sourceId = sourceId;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				Channel channel = source;
				long dayStart = dayMillis;
				int ch = index;
				String srcId = sourceId;
				MainActivity a = activity;
				ArrayList<ArchiveRange> rows;
				String error;
				try {
					String chUrl = channel.url;
					if (chUrl != null && chUrl.startsWith("stalker://"))
						rows = a.loadStalkerSchedule(channel, dayStart, ch, false);
					else
						rows = a.loadSchedule(channel);
					error = "";
				} catch (Exception ex) {
					rows = new ArrayList<>();
					error = "Server nije vratio raspored odabranog dana.";
				}
				// If the day request returned nothing, fall back to the normal schedule
				// and filter it by the selected day below.
				if (rows.isEmpty()) {
					try {
						rows = a.loadSchedule(channel);
					} catch (Exception ex) {
						error = "Server nije vratio raspored odabranog dana.";
					}
					// This is reported whenever the first attempt gave no rows, even if the
					// fallback then returns some.
					MainActivity.reportEmptySchedule(srcId);
				}
				ArrayList<ArchiveRange> out = new ArrayList<>();
				// The day is compared as a yyyy-MM-dd string in the device's default time zone, so
				// a programme starting at 23:30 local time belongs to that calendar day.
				String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(dayStart));
				long now = System.currentTimeMillis();
				// This is the archive window's lower bound: for 3 archive days it reaches back
				// 259,200,000 ms from now.
				long min = now - a.archiveDays(channel) * 86400000L;
				for (ArchiveRange r : rows) {
					// Only programmes starting in [min, now) are kept, so future and expired
					// entries are dropped.
					if (r.start < min || r.start >= now) continue;
					if (day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(r.start)))) out.add(r);
				}
				Collections.sort(out, Comparator.comparingLong(x -> x.start));
				// The list is delivered even when it is empty, together with any error text.
				a.runOnUiThread(new BackgroundTask(a, ch, srcId, source, out, error, 1));
				return;
			}
			default: {
				MainActivity a = activity;
				// If the generation or channel has changed since this restart was queued, the
				// request is stale and is skipped.
				if (index == a.playbackGeneration && a.currentChannel == source && a.isPlaybackAllowed()
						&& !a.isFinishing() && !a.isDestroyed()) {
					try {
						a.mediaSource.s(a.buildMediaItem(sourceId));
						a.mediaSource.a0();
						a.mediaSource.m();
						a.onPlaybackRestarted();
					} catch (Throwable ex) {
						// On failure the running flag is cleared and no follow-up check is
						// scheduled.
						a.playbackRunning = false;
						return;
					}
					// Check the playback state again after a short delay.
					PlaybackCheck check = a.playbackCheck = new PlaybackCheck(index, dayMillis, a, source);
					a.mainHandler.postDelayed(check, 3500L);
				}
				return;
			}
		}
	}
}
