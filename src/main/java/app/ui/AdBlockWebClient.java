package app.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import pe.allerix.iptv.MainActivity;

/**
 * Mode 0 injects a skip script and starts the video. Mode 1 injects a cleanup script, updates the
 * URL and status views, filters blocked URLs and keeps every navigation inside the WebView.
 */
public final class AdBlockWebClient extends WebViewClient {
    public final int mode;
    public final MainActivity activity;

    public AdBlockWebClient(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        MainActivity host = this.activity;
        switch (mode) {
            case 0:
                String[] hosts = MainActivity.blockedHosts;
                // Auto-skip ads + fast-forward unskippable ads via CSS class check
                if (webView != null) {
                    try {
                        // The window flag keeps the script from being installed twice when the
                        // same document finishes loading again. It repeats every 180 ms because ad
                        // elements appear after load.
                        String adSkipJs = "(function(){" +
                                "if(window.__ggYt336)return;" +
                                "window.__ggYt336=1;" +
                                "function skip(){try{" +
                                "document.querySelectorAll('.ytp-ad-skip-button,.ytp-ad-skip-button-modern,.ytp-skip-ad-button,button[class*=\\\"skip\\\"]').forEach(function(b){try{b.click()}catch(e){}});" +
                                // Check actual player class - only accelerate if YouTube marks it as ad-showing
                                "var p=document.querySelector('.html5-video-player');" +
                                "var x=document.querySelector('video');" +
                                "if(p&&x&&p.classList.contains('ad-showing')){" +
                                "try{x.muted=true;x.playbackRate=16;if(isFinite(x.duration)&&x.duration>0.3)x.currentTime=Math.max(0,x.duration-0.1)}catch(e){}" +
                                "}" +
                                "document.querySelectorAll('.ytp-ad-overlay-container,.ytp-ad-message-container,.video-ads,.ytp-ad-player-overlay').forEach(function(e){try{e.style.display='none'}catch(x){}});" +
                                "}catch(e){}}" +
                                "skip();setInterval(skip,180);})();";
                        // Script errors are ignored so the play call below still runs.
                        webView.evaluateJavascript(adSkipJs, null);
                    } catch (Throwable ignored) {}
                }
                try {
                    // Starts and focuses the first video once the page has loaded.
                    webView.evaluateJavascript("(function(){try{var x=document.querySelector('video');if(x){x.play();x.focus();}}catch(e){}})();", null);
                } catch (Throwable ignored) {}
                return;
            default:
                String[] blocked = MainActivity.blockedHosts;
                if (webView != null) {
                    try {
                        // Attivazione difensiva: rimuove/chiude elementi pubblicitari e tocca il pulsante Skip quando visibile.
                        String adBlockJs = "(function(){" +
                                "if(window.__ggAdBlock332)return;" +
                                "window.__ggAdBlock332=1;" +
                                "function clean(){try{" +
                                "document.querySelectorAll('iframe[src*=\"doubleclick\"],iframe[src*=\"googlesyndication\"],.ytp-ad-overlay-container,.ytp-ad-message-container,.video-ads,.ad-container,.adsbygoogle,[id*=\"google_ads\"],[class*=\"ad-container\"]').forEach(function(e){try{e.remove()}catch(x){}});" +
                                "document.querySelectorAll('.ytp-ad-skip-button,.ytp-ad-skip-button-modern,.ytp-skip-ad-button,button[class*=\"skip\"]').forEach(function(b){try{b.click()}catch(x){}});" +
                                "var p=document.querySelector('.html5-video-player');var vid=document.querySelector('video');" +
                                "if(p&&vid&&p.classList.contains('ad-showing')){try{vid.muted=true;if(isFinite(vid.duration)&&vid.duration>0)vid.currentTime=vid.duration}catch(x){}}" +
                                "}catch(e){}}" +
                                "clean();setInterval(clean,500);})();";
                        webView.evaluateJavascript(adBlockJs, null);
                    } catch (Throwable ignored) {}
                }
                if (host.webUrlView != null) host.webUrlView.setText(url);
                if (host.webStatusView != null) host.webStatusView.setText("Spremno • AdGuard zaštita + adblock • recite ili pritisnite ČITAJ");
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 1:
                // Blocked hosts get an empty response instead of the real content.
                try {
                    if (webResourceRequest != null && MainActivity.isBlockedUrl(this.activity, String.valueOf(webResourceRequest.getUrl()))) {
                        // A blocked URL gets an empty text body instead of its content.
                        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[]{}));
                    }
                } catch (Throwable ignored) {}
                return super.shouldInterceptRequest(webView, webResourceRequest);
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 1:
                // Returning false lets the WebView itself load every link.
                return false;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
