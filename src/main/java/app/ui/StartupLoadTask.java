/*
 * Two-step startup load. The non-zero mode preloads and caches the channels of the source to show
 * first, then posts mode 0 through runOnUiThread. Mode 0 returns early if the activity is
 * finishing or destroyed; otherwise it shows the live startup or home screen on a full reload, or
 * refreshes the current screen, and then schedules ActivityAction 22 after 1200 ms. Exceptions in
 * either step are swallowed, so a failed preload still leads to the UI step.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class StartupLoadTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final boolean fullReload;

 public StartupLoadTask(int mode, MainActivity mainActivity, boolean fullReload) {
        this.mode = mode;
        this.activity = mainActivity;
        this.fullReload = fullReload;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        boolean fullReload = this.fullReload;
        switch (this.mode) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                try {
                    if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        if (fullReload) {
                            if (mainActivity.resumeLastLive) {
                                mainActivity.showLiveStartup();
                            } else {
                                mainActivity.showHome();
                            }
                        } else {
                            mainActivity.refreshCurrentScreen();
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new ActivityAction(mainActivity, 22), 1200L);
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            default: {
                // Worker thread: preload the channels of the startup source, then continue on the UI thread
                String[] strings = MainActivity.stringTable;
                try {
                    // On a full reload with resumeLastLive, the thread waits 250 ms and drops to
                    // background priority before reading any data.
                    if (fullReload && mainActivity.resumeLastLive) {
                        try {
                            Thread.sleep(250L);
                        } catch (InterruptedException ignored) {
                        }
                        android.os.Process.setThreadPriority(10);
                    }
                    String source = mainActivity.getCurrentSource();
                    String lastSource = mainActivity.prefs.getString("last_live_source", "");
                    // && binds tighter than ||: the saved last_live_source wins when resume is on
                    // and the saved value is non-empty, and it is also used whenever the current
                    // source is empty, even if the saved value is empty too.
                    if (mainActivity.resumeLastLive && lastSource != null && !lastSource.isEmpty() || source.isEmpty()) {
                        source = lastSource;
                    }
                    // lastSource becomes the preload target: the chosen source when resuming or
                    // when nothing was saved, otherwise the saved value. Example: resume off,
                    // current "A" and saved "B" give source "A" and preload target "B".
                    if (mainActivity.resumeLastLive || lastSource == null || lastSource.isEmpty()) {
                        lastSource = source;
                    }
                    // A source already in channelCache is not parsed again, and an empty parse
                    // result is not cached, so a later startup tries again.
                    if (lastSource != null && !lastSource.isEmpty() && !mainActivity.channelCache.containsKey(lastSource)) {
                        ArrayList channels = mainActivity.parseChannels(lastSource, mainActivity.readSourceData(lastSource));
                        if (!channels.isEmpty()) {
                            mainActivity.cacheChannels(lastSource, channels);
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Posted outside the try so the UI step runs even when preloading threw.
                mainActivity.runOnUiThread(new StartupLoadTask(0, mainActivity, fullReload));
                return;
            }
        }
    }
}
