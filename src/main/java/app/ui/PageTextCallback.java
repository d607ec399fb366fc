/*
 * Takes the value from a WebView JavaScript evaluation, which arrives as a JSON-encoded string,
 * and turns it into plain page text. Text that is long enough is read aloud through speak, and the
 * reader status is updated. Text that is too short gives a notice, and any failure shows an error.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.widget.TextView;

import org.json.JSONArray;

import pe.allerix.iptv.MainActivity;

public final class PageTextCallback implements ValueCallback {
    public final MainActivity activity;

    public PageTextCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String raw = (String) value;
        String[] strings = MainActivity.stringTable;
        MainActivity activity = this.activity;
        activity.getClass();
        String empty = "";
        try {
            // Wrapping the raw value in brackets lets JSONArray decode a JSON string literal,
            // quotes and escapes included. A null value gives empty text.
            String text = raw != null ? new JSONArray("[" + raw + "]").optString(0, empty) : empty;
            // Non-breaking spaces are changed before trim, because trim only removes characters up
            // to U+0020.
            text = text.replace("\u00A0", " ").trim();
            // Text is cut to at most 18000 characters before it is spoken.
            if (text.length() > 18000) {
                text = text.substring(0, 18000);
            }
            // Fewer than 20 characters after cleanup means there is nothing to read, so a notice
            // is shown instead.
            if (text.length() < 20) {
                TextView statusView = activity.readerStatus;
                if (statusView != null) {
                    statusView.setText("Nema dovoljno teksta za čitanje");
                }
                activity.showReaderMessage("Na ovoj stranici ne mogu pronaći dovoljno teksta za čitanje.");
                return;
            }
            TextView statusView = activity.readerStatus;
            if (statusView != null) {
                statusView.setText("Elena čita stranicu • STOP za prekid");
            }
            activity.speak(text);
            return;
        } catch (Throwable throwable) {
            // Any failure in parsing or starting speech shows this error.
            activity.showError("Ne mogu pročitati ovu stranicu");
            return;
        }
    }
}
