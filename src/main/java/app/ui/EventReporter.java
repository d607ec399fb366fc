/*
 * Runnable that builds a JSON body from the constructor values plus a constant "channel" of "web".
 * It opens a connection through UpdateChecker.openConnection and POSTs the body. It records
 * success in the checker's preferences under prefKey. The network I/O blocks whichever thread
 * calls run.
 */
package app.ui;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Šalje događaj na server. Nakon odgovora 2xx postavlja zastavicu
 * {@code prefKey} u postavkama; sve greške se tiho gutaju.
 */
public final class EventReporter implements Runnable {
    public final UpdateChecker client;
    public final String eventName;
    public final long fromCode;
    public final long toCode;
    public final String result;
    public final String prefKey;

    public EventReporter(
            UpdateChecker client,
            String eventName,
            long fromCode,
            long toCode,
            String result,
            String prefKey) {
        this.client = client;
        this.eventName = eventName;
        this.fromCode = fromCode;
        this.toCode = toCode;
        this.result = result;
        this.prefKey = prefKey;
    }

    @Override
    public void run() {
        String eventNameLocal = eventName;
        long fromCodeLocal = fromCode;
        long toCodeLocal = toCode;
        String resultLocal = result;
        String prefKeyLocal = prefKey;
        UpdateChecker c = client;
        HttpsURLConnection con = null;
        try {
            JSONObject body = new JSONObject()
                    .put("event", eventNameLocal)
                    .put("fromCode", fromCodeLocal)
                    .put("toCode", toCodeLocal)
                    .put("channel", "web")
                    .put("result", resultLocal);
            con = UpdateChecker.openConnection("https://player-service.example/api/player/updates/events");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            // The body is encoded as UTF-8 bytes, so the length is counted in bytes, not
            // characters. For example, "č" adds two bytes.
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Must be called before getOutputStream. The body is then sent with a fixed
            // Content-Length of exactly bytes.length instead of in chunks.
            con.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = con.getOutputStream()) {
                os.write(bytes);
            }
            // Any status from 200 through 299 counts as success. For example, 204 sets the flag,
            // while 304 or 500 leave it unchanged.
            int code = con.getResponseCode();
            if (code >= 200 && code < 300) {
                // apply() writes the flag without waiting for the write to finish.
                c.prefs.edit().putBoolean(prefKeyLocal, true).apply();
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on success and on any exception. con stays null only when openConnection itself
            // failed, so there is nothing to close.
            if (con != null) con.disconnect();
        }
    }
}
