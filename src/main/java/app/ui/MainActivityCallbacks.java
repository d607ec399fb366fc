/*
 * Adapts MainActivity to several callbacks, each delegating to the activity's own methods and
 * fields: a request sender, a text fetcher, a subtitle translator and a Play Task completion
 * listener. translate tries up to three translation routes in order and is throttled by the
 * activity's nextTranslateAt timestamp. onComplete finishes an in-app update check. It clears the
 * running flag, then either completes the update, reports that nothing is available, or launches
 * the update flow once.
 */
package app.ui;

import billing.callback.HttpResponse;
import media.PlayerBase;
import app.portal.RequestState;
import app.portal.ResponseFactory;
import app.text.SubtitleCue;
import update.UpdateInfo;
import update.UpdateManager;

public final class MainActivityCallbacks implements ResponseFactory, TextFetcher, com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final pe.allerix.iptv.MainActivity activity;

    public MainActivityCallbacks(pe.allerix.iptv.MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public HttpResponse send(RequestState requestState) {
        String[] stringTable = pe.allerix.iptv.MainActivity.stringTable;
        return activity.performRequest(requestState);
    }

    public SubtitleCue translate(String text, String targetLanguage) {
        pe.allerix.iptv.MainActivity mainActivity = this.activity;
        String[] stringTable = pe.allerix.iptv.MainActivity.stringTable;
        mainActivity.getClass();
        long now = System.currentTimeMillis();
        long nextTranslateAt = mainActivity.nextTranslateAt;
        String translation = "";
        String detectedLanguage;
        // While the current time is before nextTranslateAt, no request is made and the cue comes
        // back with empty strings, since the last step also needs a detected language.
        if (now >= nextTranslateAt) {
            detectedLanguage = "";
            try {
                // Both values are URL-encoded; sl=auto asks the endpoint to detect the source
                // language.
                String response = mainActivity.fetchTagged("https://translate.googleapis.com/translate_a/single?client=gtx&dt=t&sl=auto&tl="
                        + java.net.URLEncoder.encode(targetLanguage, "UTF-8") + "&q=" + java.net.URLEncoder.encode(text, "UTF-8"), "GOOGLE_DESCRIPTION");
                // Index 2 of the top-level JSON array is read as the detected language, defaulting
                // to empty.
                detectedLanguage = new org.json.JSONArray(response).optString(2, "");
                translation = pe.allerix.iptv.MainActivity.extractTranslation(response);
            } catch (Exception ignored) {
            }
            // The time is checked again before the fallback, with nextTranslateAt read fresh from
            // the activity.
            if (translation.isEmpty() && System.currentTimeMillis() >= mainActivity.nextTranslateAt) {
                try {
                    translation = mainActivity.translateFallback(text, "auto", targetLanguage);
                } catch (Exception ignored) {
                }
            }
        } else {
            detectedLanguage = "";
        }
        // A last attempt names the detected language explicitly; it is skipped when that language
        // is empty or auto.
        if (translation.isEmpty() && !detectedLanguage.isEmpty() && !"auto".equals(detectedLanguage)) {
            try {
                translation = mainActivity.translateWithSource(text, detectedLanguage, targetLanguage);
            } catch (Exception ignored) {
            }
        }
        return new SubtitleCue(translation, detectedLanguage);
    }

    @Override
    public String fetch(String url) throws java.io.IOException {
        String[] stringTable = pe.allerix.iptv.MainActivity.stringTable;
        return this.activity.fetchText(url);
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        pe.allerix.iptv.MainActivity mainActivity = this.activity;
        // Cleared first, so a new check can start whatever the outcome.
        mainActivity.updateCheckRunning = false;
        // When task.j() returns false or the activity is finishing, only a toast is shown.
        if (!task.j() || (mainActivity.isFinishing())) {
            mainActivity.showToast("Ne mogu provjeriti Play ažuriranje.");
            return;
        }
        UpdateInfo appUpdateInfo = (UpdateInfo) task.g();
        // Update status 11 completes the update, but not while media is playing; any error there
        // is swallowed.
        if (appUpdateInfo != null && appUpdateInfo.updateType == 11) {
            PlayerBase mediaSource = mainActivity.mediaSource;
            if (mediaSource != null && mediaSource.isPlaying()) {
                return;
            }
            try {
                mainActivity.appUpdateManager.completeUpdate();
            } catch (Throwable ignored) {
            }
            return;
        }
        if (appUpdateInfo == null) {
            mainActivity.showToast("Play nije vratio podatke o ažuriranju.");
            return;
        }
        // Availability values other than 2 or 3 are reported as already up to date.
        if (appUpdateInfo.availability != 2 && appUpdateInfo.availability != 3) {
            mainActivity.showToast("Imate najnoviju verziju dostupnu na Google Playu.");
            return;
        }
        // Both required options are always set here, so this check never throws.
        byte optionFlags = (byte) ((byte) (0 | 1) | 2);
        if (optionFlags != 3) {
            StringBuilder builder = new StringBuilder();
            if ((optionFlags & 1) == 0) {
                builder.append(" appUpdateType");
            }
            if ((optionFlags & 2) == 0) {
                builder.append(" allowAssetPackDeletion");
            }
            throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
        }
        android.app.PendingIntent pendingIntent = appUpdateInfo.pendingIntent;
        if (pendingIntent != null) {
            try {
                UpdateManager appUpdateManager = mainActivity.appUpdateManager;
                byte requestFlags = (byte) ((byte) (0 | 1) | 2);
                if (requestFlags != 3) {
                    StringBuilder builder = new StringBuilder();
                    if ((requestFlags & 1) == 0) {
                        builder.append(" appUpdateType");
                    }
                    if ((requestFlags & 2) == 0) {
                        builder.append(" allowAssetPackDeletion");
                    }
                    throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
                }
                appUpdateManager.getClass();
                // flowStarted marks the info object so the same flow is not launched twice; the
                // result returns under request code 10202.
                if (pendingIntent != null && !appUpdateInfo.flowStarted) {
                    appUpdateInfo.flowStarted = true;
                    mainActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10202, null, 0, 0, 0, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
