/*
 * Maps an integer action code, fixed at construction, to one MainActivity operation when a menu or
 * toolbar view is clicked. Most codes delegate to a single activity method. Some launch other
 * activities, drive the web view's history, toggle a preference or tear down playback. Several
 * codes share the same behavior, and any code outside 0..28 falls to the default branch, which
 * shows home.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.IntroVideoActivity;
import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PlaylistWebEditorV144;
import pe.allerix.iptv.PrivacyActivityV100;

public final class MenuClickListener3 implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MenuClickListener3(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0: {
                final String[] actionPathParts = MainActivity.stringTable;
                // The menu is closed before home is shown.
                activity.closeMenu(); activity.showHome();
                return;
            }
            case 1: {
                final String[] actionPathParts = MainActivity.stringTable;
                // The eviction is guarded, so a failure there still lets tempCache be cleared and
                // the toast appear.
                try { activity.bitmapCache.evictAll(); } catch (Exception ignored) {}
                activity.tempCache.clear();
                activity.showToast("Privremeni cache očišćen. Spremljene liste nisu obrisane.");
                return;
            }
            case 2: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.showDataOptions();
                return;
            }
            case 3: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.transferBackup(true);
                return;
            }
            case 4: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.transferBackup(false);
                return;
            }
            case 5: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.openSourceSetup(true);
                return;
            }
            case 6: {
                final String[] actionPathParts = MainActivity.stringTable;
                // The destructive step runs only through DialogActionListener with code 6, from
                // the positive button.
                new StyledAlertBuilder(activity).setTitle("Trajno obriši podatke?")
                    .setMessage("Brišu se svi lokalni podaci aplikacije i obje Orbitel kopije u odabranoj mapi. Druge ranije izvezene kopije obrišite u upravitelju datoteka.")
                    .setNegativeButton("Odustani", null)
                    .setPositiveButton("Obriši", new DialogActionListener(activity, 6))
                    .show();
                return;
            }
            case 7: {
                // Reads the raw stored value with a default of true and writes the inverse through
                // EncryptingEditor. For example, an unset key reads true and is stored as false.
                // Settings are then opened again.
                boolean enabled = !activity.prefs.prefs.getBoolean("ai_startup_greeting_v3205", true); EncryptingEditor pref = (EncryptingEditor) activity.prefs.edit(); pref.putBoolean("ai_startup_greeting_v3205", enabled); pref.apply(); activity.openSettings();
                return;
            }
            case 8: {
                final String[] actionPathParts = MainActivity.stringTable;
                // Any Throwable, including a missing activity, becomes a toast instead of a crash.
                try { Intent introIntent = new Intent(activity, IntroVideoActivity.class); introIntent.putExtra("replay_intro_v4105", true); activity.startActivity(introIntent); } catch (Throwable introErr) { activity.showToast("Uvodni video trenutno nije dostupan."); }
                return;
            }
            case 9: {
                final String[] actionPathParts = MainActivity.stringTable;
                // getPackageInfo throws when the package is absent, which leaves
                // ttsPackageInstalled false.
                boolean ttsPackageInstalled = false; try { activity.getPackageManager().getPackageInfo("com.google.android.tts", 0); ttsPackageInstalled = true; } catch (Throwable ignored) {}
                try {
                    // If the engine is installed, its TTS settings open; otherwise the market:
                    // link for the engine opens.
                    if (ttsPackageInstalled) activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                    else activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
                } catch (Throwable ignored) {
                    // Reached when neither intent could start, for example when no app handles
                    // market:. It falls back to the web store page, then to a toast.
                    try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"))); }
                    catch (Throwable ignored2) { activity.showToast("Otvorite Android TTS postavke i instalirajte kvalitetan hrvatski glas"); }
                }
                return;
            }
            case 10: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.openHelp();
                return;
            }
            case 11: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.closeMenu();
                return;
            }
            case 12: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.startActivity(new Intent(activity, PrivacyActivityV100.class));
                return;
            }
            case 13: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.startActivity(new Intent(activity, LicenseActivityV100.class));
                return;
            }
            // Goes back only when the web view has history; otherwise the click does nothing.
            case 14: if (activity.webView.canGoBack()) activity.webView.goBack(); return;
            case 15: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.openHelp();
                return;
            }
            // Goes forward only when forward history exists.
            case 16: if (activity.webView.canGoForward()) activity.webView.goForward(); return;
            case 17: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.showPageActions();
                return;
            }
            case 18: {
                final String[] actionPathParts = MainActivity.stringTable;
                // Izvlači čisti tekst stranice za čitanje naglas.
                if (activity.webView != null) { if (activity.readerStatus != null) activity.readerStatus.setText("Elena priprema tekst za čitanje…"); activity.webView.evaluateJavascript("(function(){try{var c=document.querySelector('article,main,[role=main]')||document.body;var x=c.cloneNode(true);var bad=x.querySelectorAll('script,style,noscript,nav,footer,header,aside,form,button,iframe');for(var i=0;i<bad.length;i++)bad[i].remove();return (x.innerText||x.textContent||'').replace(/\\s+/g,' ').trim();}catch(e){return '';}})();", new PageTextCallback(activity)); }
                return;
            }
            case 19: {
                final String[] actionPathParts = MainActivity.stringTable;
                // Playback fields are cleared only when playback is active, with fullscreen exited
                // only if set. The layout listener is removed only when both the view and the
                // listener are set. The references are nulled afterwards, and home is shown last.
                activity.hideOverlays(); if (activity.playbackActive) { activity.stopPlayback(); activity.playbackActive = false; activity.playbackStarted = false; activity.playbackStartedAt = 0L; if (activity.isFullscreen) activity.exitFullscreen(); activity.playingItem = null; activity.playingTitle = null; activity.playingGroup = null; activity.playingLive = false; activity.playbackState = null; activity.nextItem = null; activity.previousItem = null; } if (activity.observedLayoutView != null && activity.layoutListener != null) activity.observedLayoutView.removeOnLayoutChangeListener(activity.layoutListener); activity.observedLayoutView = null; activity.layoutListener = null; activity.removeTaggedView("home_button_v137"); activity.currentPanel = null; activity.currentDetail = null; activity.currentStreamKey = null; activity.lastClickedView = null; activity.showHome();
                return;
            }
            case 20: {
                final String[] actionPathParts = MainActivity.stringTable;
                common.DurationArithmetic.openFor(activity);
                return;
            }
            case 21: {
                final String[] actionPathParts = MainActivity.stringTable;
                // The status text updates even if stop() throws or tts is null.
                try { if (activity.tts != null) activity.tts.stop(); } catch (Throwable ignored) {} if (activity.readerStatus != null) activity.readerStatus.setText("Čitanje zaustavljeno");
                return;
            }
            case 22: {
                final String[] actionPathParts = MainActivity.stringTable;
                // prepareSearch runs before showSearch is called.
                activity.prepareSearch(); activity.showSearch();
                return;
            }
            case 23: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.openSettings();
                return;
            }
            case 24: {
                final String[] actionPathParts = MainActivity.stringTable;
                // menuItems is copied so the labels and the list given to ListItemClickListener
                // share indices. Every item must be a TextView, or the cast throws.
                ArrayList<View> items = new ArrayList<>(activity.menuItems); String[] labels = new String[items.size()]; for (int i=0;i<labels.length;i++) labels[i] = ((TextView) items.get(i)).getText().toString();
                new StyledAlertBuilder(activity).setTitle("Izbornik").setItems(labels, new ListItemClickListener(1, items)).show();
                return;
            }
            case 25: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.closeMenu();
                return;
            }
            case 26: {
                final String[] actionPathParts = MainActivity.stringTable;
                // Result handling must match this request code.
                activity.startActivityForResult(new Intent(activity, PlaylistWebEditorV144.class), 40720); return;
            }
            // Does nothing when no detail is open.
            case 27: if (activity.currentDetail != null) activity.closeDetail(); return;
            case 28: {
                final String[] actionPathParts = MainActivity.stringTable;
                activity.openSettings();
                return;
            }
            default: {
                final String[] actionPathParts = MainActivity.stringTable;
                // Codes 0..28 return earlier, so only other values reach home here.
                activity.showHome();
                return;
            }
        }
    }
}
