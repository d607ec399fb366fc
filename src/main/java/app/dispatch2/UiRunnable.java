/*
 * One Runnable class carrying fifteen small jobs, picked by kind and cast from the single thisRef
 * field when run, so each creator must pair kind with the matching object type. Most jobs touch
 * views or activity state and so belong on the UI thread; BackgroundTask posts kind 2 that way
 * after license work. Kind 13 instead lowers the current thread's priority and runs a wrapped
 * Runnable, and kind 14 renews a playlist through a call that can throw IOException.
 */
package app.dispatch2;

import app.ui.ActivityHolder;

import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inmobi.media.xm0;
import com.inmobi.media.yb;

import java.io.IOException;
import java.util.ArrayList;

import app.audio.mpeg.PlaylistRenewer;
import app.ui.RadioPlayerListener;
import app.ui.ResultCallback;
import app.ui.StateTicker;
import app.ui.SubtitleCueListener;
import app.ui.SubtitleController;

import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.LightweightCompatActivity;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.RadioPlayerActivity;

import diagnostics.DiagnosticsLogger;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object thisRef;

    public UiRunnable(Object thisRef, int kind) {
        this.kind = kind;
        this.thisRef = thisRef;
    }

    @Override public final void run() {
        switch (this.kind) {
            case 0:
                xm0.a((xm0) this.thisRef);
                return;
            case 1:
                yb.a((yb) this.thisRef);
                return;
            case 2:
                int i = LicenseActivityV100.ZERO;
                LicenseActivityV100 licenseActivityV100 = (LicenseActivityV100) this.thisRef;
                // Nothing is touched once the activity is finishing. Otherwise the key field is
                // emptied, the status is shown and both buttons are enabled.
                if (!licenseActivityV100.isFinishing()) {
                    licenseActivityV100.keyInput.setText("");
                    licenseActivityV100.showLicenseStatus();
                    licenseActivityV100.activateButton.setEnabled(true);
                    licenseActivityV100.checkButton.setEnabled(true);
                    return;
                }
                return;
            case 3:
                int i2 = LightweightCompatActivity.counter;
                LightweightCompatActivity lightweightCompatActivity = (LightweightCompatActivity) this.thisRef;
                lightweightCompatActivity.releasePlayer();
                return;
            case 4:
                ((SubtitleController) this.thisRef).showToast("Titl nije mogu\u0107e pomaknuti");
                return;
            case 5:
                SubtitleCueListener subtitleCueListener = (SubtitleCueListener) this.thisRef;
                // Cues are refreshed only while the controller is not stopped, so a callback
                // arriving after stop does nothing.
                if (!subtitleCueListener.controller.stopped) {
                    subtitleCueListener.controller.refreshCues();
                    return;
                }
                return;
            case 6:
                TextView textView = (TextView) this.thisRef;
                String[] strings = MainActivity.stringTable;
                try {
                    Rect rect = new Rect();
                    textView.getDrawingRect(rect);
                    // Asks the parent views to scroll so that the whole text view is on screen.
                    // Any failure is swallowed.
                    textView.requestRectangleOnScreen(rect, false);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 7:
                String[] strings2 = MainActivity.stringTable;
                LinearLayout linearLayout = (LinearLayout) this.thisRef;
                linearLayout.requestFocus();
                return;
            case 8:
                MainActivity mainActivity = ((ActivityHolder) this.thisRef).activity;
                // The flag is cleared first, so it ends false even if hiding the loader throws,
                // and the toast is still shown.
                mainActivity.openingLastChannel = false;
                try {
                    mainActivity.hideLoading();
                } catch (Throwable ignored) {
                }
                mainActivity.showToast("Zadnji kanal se ne mo\u017ee otvoriti");
                return;
            case 9:
                MainActivity mainActivity2 = ((ResultCallback) this.thisRef).activity;
                try {
                    // Runs only while the panel is visible. With an overlay up or no channel list,
                    // focus goes to the fallback view if one is set; otherwise the list is
                    // refreshed and focused. Any exception ends the job quietly.
                    if (mainActivity2.panelVisible) {
                        if (mainActivity2.isOverlayShowing() || mainActivity2.channelListView == null) {
                            View view = mainActivity2.fallbackFocusView;
                            if (view != null) view.requestFocus();
                            return;
                        }
                        mainActivity2.refreshChannelList();
                        mainActivity2.channelListView.requestFocus();
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 10:
                ResultCallback resultCallback = (ResultCallback) this.thisRef;
                resultCallback.getClass();
                try {
                    MainActivity mainActivity3 = resultCallback.activity;
                    // Shows the pager's current item only when a pager exists, no overlay is
                    // showing and auto-show is on.
                    if (mainActivity3.channelPager != null && !mainActivity3.isOverlayShowing() && resultCallback.activity.autoShowEnabled) {
                        MainActivity mainActivity4 = resultCallback.activity;
                        mainActivity4.showItem(mainActivity4.channelPager.currentItem(), false);
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 11:
                StateTicker stateTicker = (StateTicker) this.thisRef;
                String[] strings3 = MainActivity.stringTable;
                MainActivity mainActivity5 = stateTicker.activity;
                // State is updated first. Then, if a group is selected and has a channel list,
                // that list is shown; a group with no entry leaves the display as it is.
                mainActivity5.updateState();
                if (mainActivity5.isGroupSelected()) {
                    ArrayList arrayList = mainActivity5.groupChannels.get(mainActivity5.selectedGroup());
                    if (arrayList != null) {
                        mainActivity5.showChannels(arrayList);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                RadioPlayerActivity radioPlayerActivity = ((RadioPlayerListener) this.thisRef).activity;
                TextView textView2 = radioPlayerActivity.statusView;
                // The status line is set only when the view exists, while the controls are updated
                // either way.
                if (textView2 != null)
                    textView2.setText("\ud83d\udcfb  " + radioPlayerActivity.stationName + "  \u2022  LINK NE RADI \u2022 baza \u0107e se osvje\u017eiti");
                radioPlayerActivity.updateControls();
                return;
            case 13:
                // 10 is Process.THREAD_PRIORITY_BACKGROUND. It lowers whichever thread runs this
                // before the wrapped Runnable starts, and the priority is not put back.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.thisRef).run();
                return;
            default:
                PlaylistRenewer playlistRenewer = (PlaylistRenewer) this.thisRef;
                playlistRenewer.getClass();
                try {
                    // Renewal happens only while enabled, using the last playlist URL parsed into
                    // a Uri. An IOException ends the attempt without rethrowing.
                    if (playlistRenewer.renewalEnabled) {
                        playlistRenewer.logger.getClass();
                        String[] strings4 = MainActivity.stringTable;
                        playlistRenewer.renewPlaylist(Uri.parse(playlistRenewer.lastPlaylistUrl));
                        return;
                    }
                    return;
                } catch (IOException e) {
                    DiagnosticsLogger diagnosticsLogger = playlistRenewer.logger;
                    "EARLY_RENEW failed=".concat(e.getClass().getSimpleName());
                    diagnosticsLogger.getClass();
                    String[] strings5 = MainActivity.stringTable;
                    return;
                } finally {
                    // The in-flight flag is cleared on every exit, including the disabled and
                    // failed paths, so a later renewal can start. Other runtime exceptions still
                    // propagate after the flag is cleared.
                    playlistRenewer.renewalInFlight.set(false);
                }
        }
    }

    /**
     * Playlist constructor that fixes kind to 14.
     */
    public UiRunnable(PlaylistRenewer playlistRenewer, long delay) {
        this.kind = 14;
        this.thisRef = playlistRenewer;
    }
}
