/*
 * Starts a resume once on a gated media source. This happens only when the source is not yet
 * enabled, has a transfer listener and has a positive start position. It then records the
 * position, enables the source, posts a progress task to the source, and posts a main task with
 * the same values to the UI thread.
 */
package app.ui;

import app.audio.mpeg.GatedMediaSource;
import app.dispatch2.MainTaskRunnable;
import app.player.Player;
import app.player.ProgressListenerTask;
import timer.TimerHandle;

public final class TimerStartTask implements Runnable
{
  public final int duration;

  public final GatedMediaSource player;
  public final long startPosition;
  public final StreamErrorListener owner;


  public final Player listener;
  public final int slot;

  public final String title;
  


  public TimerStartTask(StreamErrorListener owner, GatedMediaSource player, long startPosition, Player listener, int slot, String title, int duration)
  {
    this.owner = owner;
    this.player = player;
    this.startPosition = startPosition;
    this.listener = listener;
    this.slot = slot;
    this.title = title;
    this.duration = duration;
  }

  @Override
  public final void run()
  {

      // sourceEnabled makes this one-shot, and a zero or negative start position does nothing.
      if (player.sourceEnabled || player.transferListener == null || startPosition <= 0)
      {
        return;
      }
      // Start position is given in seconds and stored in milliseconds
      player.lastLoadTimeMs = 1000L * startPosition;
      // Set before posting, so a repeated run returns at the first check; a 90-second start gives
      // lastLoadTimeMs of 90000.
      player.sourceEnabled = true;

      TimerHandle timerHandle = player.transferListener;
      player.post(new ProgressListenerTask(player, timerHandle));
      owner.activity.runOnUiThread(new MainTaskRunnable(owner, listener, slot, title, duration, startPosition));


  }
}
