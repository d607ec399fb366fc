/*
 * Resumes archive playback at a saved position once the activity is still alive, the same channel
 * is still current, playback is active and a URL is set. Otherwise it does nothing further, and a
 * failure while starting playback shows a toast.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class ArchiveResumeTask implements Runnable {public final MainActivity activity;public final Channel source;public final String archiveUrl;public final long position;

	

  public ArchiveResumeTask(MainActivity mainActivity, Channel source, String archiveUrl, long position) {this.activity = mainActivity;
        this.source = source;
        this.archiveUrl = archiveUrl;
        this.position = position;
    }
    

@Override
   public final void run() {MainActivity mainActivity = activity;Channel channel = source;String secondArchiveUrl = archiveUrl;
      
            // Cleared first, so the pending flag is reset even when the checks below abandon the
            // resume.
            mainActivity.archiveResumePending = false;
        // Comparing by reference means a switch to any other channel object drops this resume.
        if (mainActivity.isDestroyed() || mainActivity.isFinishing() || channel != mainActivity.currentChannel || !mainActivity.playbackActive || secondArchiveUrl == null) {
            return;
        }
        try {
            mainActivity.ensurePlayer();
            mainActivity.player.setMediaItem(mainActivity.mediaItemFor(secondArchiveUrl), this.position);
            mainActivity.player.prepare();
            mainActivity.player.play();
        }
        catch (Exception e) {
            mainActivity.showToast("Arhivu nije mogu\u0107e nastaviti");
        }
    }
}
