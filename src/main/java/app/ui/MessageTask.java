package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Shows a worker's answer on the UI thread. Kind 0 is the assistant's weather answer; a missing
 * answer (null) gets a notice that the forecast could not be fetched. Other kinds are a toast.
 */
public final class MessageTask implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final int kind;

    public MessageTask(MainActivity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity a = this.activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 0: {
                // Like a search answer (SearchTask 0): the progress ends, then the answer or a notice.
                a.answerLoading = false;
                a.hideAnswerProgress();
                if (message == null || message.trim().isEmpty()) {
                    a.showAnswerNotice("Ne mogu dohvatiti vremensku prognozu.");
                } else {
                    a.showAnswer(message);
                }
                return;
            }
            default:
                if (message != null && !message.isEmpty()) {
                    a.showToast(message);
                }
                return;
        }
    }
}
