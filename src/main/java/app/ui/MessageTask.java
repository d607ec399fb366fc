package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Shows a worker's answer on the UI thread. Kind 0 is the assistant's weather answer: it is shown
 * and read aloud, and a missing answer (null) says the forecast could not be fetched.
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
                String text = message == null || message.isEmpty() ? "Ne mogu dohvatiti vremensku prognozu." : message;
                a.showToast(text);
                a.speak(text);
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
