/*
 * Handles the outcome of text-to-speech startup for MainActivity: success marks it ready, applies
 * configuration and signals readiness; failure, when fallback text was given, releases the engine
 * and turns speech off.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

import pe.allerix.iptv.MainActivity;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;
    public final String fallbackText;

    public TtsInitListener(MainActivity activity, String fallbackText) {
        this.activity = activity;
        this.fallbackText = fallbackText;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            activity.ttsReady = true;
            // A configuration error is swallowed so onTtsReady still runs.
            try { activity.configureTts(); } catch (Throwable ignored) {}
            activity.onTtsReady();
            return;
        }

        String[] labels = MainActivity.stringTable;
        activity.getClass();

        // Inicijalizacija nije uspjela: oslobodi TTS i isključi govor.
        if (fallbackText != null) {
            // Only reached when fallbackText is non-null; otherwise a failed init leaves the TTS
            // fields as they were.
            try {
                if (activity.tts != null) activity.tts.shutdown();
            } catch (Throwable ignored) {}
            activity.tts = null;
            activity.ttsReady = false;
            activity.setSpeechEnabled(false);
        }
    }
}
