/*
 * Runs a text-to-speech callback on the UI thread. Mode 0 is posted for a finished utterance and
 * mode 1 for an error, and both call onSpeechFinished on the listener's activity.
 */
package app.ui;

public final class TtsCallbackRunnable implements Runnable {
        public final int mode;
        public final TtsProgressListener listener;

        public TtsCallbackRunnable(TtsProgressListener listener, int mode) {
            this.mode = mode;
            this.listener = listener;
        }

        @Override
        public final void run() {
            final TtsProgressListener o = this.listener;
            switch (mode) {
                case 0:
                    o.activity.onSpeechFinished();
                    return;
                default:
                    o.activity.onSpeechFinished();
                    return;
            }
        }
    }
