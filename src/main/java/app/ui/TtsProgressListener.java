/*
 * Watches text-to-speech progress for one utterance id. When that utterance finishes or fails, it
 * posts a TtsCallbackRunnable to the activity's UI thread; events for other ids are ignored.
 */
package app.ui;

import android.speech.tts.UtteranceProgressListener;

import pe.allerix.iptv.MainActivity;

public final class TtsProgressListener extends UtteranceProgressListener {
        public final MainActivity activity;
        public final String utteranceId;

        public TtsProgressListener(MainActivity activity, String utteranceId) {
            this.activity = activity;
            this.utteranceId = utteranceId;
        }

        @Override
        public final void onStart(String id) {
            utteranceId.equals(id);
        }

        @Override
        public final void onDone(String id) {
            // The speech engine calls these methods off the UI thread, so the activity callback is
            // moved onto it with runOnUiThread.
            if (utteranceId.equals(id)) activity.runOnUiThread(new TtsCallbackRunnable(this, 0));
        }

        @Override
        public final void onError(String id) {
            if (utteranceId.equals(id)) activity.runOnUiThread(new TtsCallbackRunnable(this, 1));
        }
    }
