/*
 * Runs one step of the web editor pairing flow, picked by action. Action 0 closes the pairing and
 * zeroes the session key, 1 starts pairing, 2 polls the server once and applies any received
 * commands, and any other value shows the pairing code. Actions 0 to 2 make network calls through
 * apiClient and report status by posting StatusMessageRunnable to the UI thread. The default
 * branch sets views directly, so it has to run on the UI thread. Action 2 needs a pairing id and
 * an AES key, and it does nothing once the editor is stopped.
 */
package app.ui;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.PlaylistWebEditorV144;

public final class WebEditorTask implements Runnable {
    public final /* synthetic */ int action;
    public final /* synthetic */ PlaylistWebEditorV144 editor;

    public /* synthetic */ WebEditorTask(PlaylistWebEditorV144 webEditor, int action) {
        this.action = action;
        this.editor = webEditor;
    }

    @Override
    public final void run() {
        PlaylistWebEditorV144 webEditor = this.editor;
        switch (this.action) {
            case 0:
                int zero = PlaylistWebEditorV144.DEFAULT_MODE;
                try {
                    // A failed close request is ignored; the finally block clears the key either
                    // way.
                    webEditor.apiClient.sendEditorAction("close", new JSONObject().put("id", webEditor.pairId));
                } catch (Exception ignored) {
                } finally {
                    // Wipe the session key once the pairing is closed
                    byte[] key = webEditor.aesKey;
                    if (key != null) {
                        // Arrays.fill zeroes the array in place, so every reference to this same
                        // array sees zeros.
                        Arrays.fill(key, (byte) 0);
                    }
                }
                break;
            case 1:
                int zeroValue = PlaylistWebEditorV144.DEFAULT_MODE;
                try {
                    webEditor.startPairing();
                } catch (Exception e) {
                    // Any failure in startPairing, not only a network one, shows the connection
                    // message.
                    webEditor.runOnUiThread(
                            new StatusMessageRunnable("Veza nije dostupna. Provjeri internet i pokušaj ponovno.", 4,
                                    webEditor));
                }
                break;
            case 2:
                int index = 0;
                if (!webEditor.stopped && webEditor.pairId != null && webEditor.aesKey != null) {
                    try {
                        // Once expiresMs has passed, the poll is skipped and the user is told to
                        // reopen the screen for a new code. The check runs again on every poll.
                        if (System.currentTimeMillis() >= webEditor.expiresMs) {
                            webEditor.runOnUiThread(
                                    new StatusMessageRunnable("Kod je istekao. Zatvori zaslon pa otvori Web-editor za novi kod.", 4, webEditor));
                            break;
                        } else {
                            JSONObject response = webEditor.apiClient
                                    .sendEditorAction("poll", new JSONObject().put("id", webEditor.pairId));
                            JSONArray jsonArray = response.getJSONArray("commands");
                            // An empty command list only updates the status, worded by the
                            // server's connected flag.
                            if (jsonArray.length() == 0) {
                                String statusText = response.optBoolean("connected")
                                        ? "Preglednik je povezan. Čekam promjene…"
                                        : "Čekam unos koda na web-stranici…";
                                webEditor.runOnUiThread(
                                        new StatusMessageRunnable(statusText, 4, webEditor));
                            } else {
                                int length = jsonArray.length();
                                // Commands are handled in order, and the loop stops early if the
                                // editor is stopped meanwhile.
                                while (index < length && !webEditor.stopped) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    // Status starts as REJECTED, so a command whose decrypt or
                                    // apply throws is still acknowledged, just with REJECTED.
                                    String status = "REJECTED";
                                    try {
                                        webEditor.applySourceCommand(jsonObject.getString("id"),
                                                webEditor.decryptPayload(jsonObject.getJSONObject("payload")));
                                        status = "APPLIED";
                                    } catch (Exception ignored) {
                                    }
                                    // Each ack carries an encrypted snapshot of the sources built
                                    // after the command was handled. If the ack itself throws, the
                                    // remaining commands are skipped and the outer catch shows the
                                    // reconnect message.
                                    webEditor.apiClient
                                            .sendEditorAction("ack", new JSONObject().put("id", webEditor.pairId)
                                                    .put("command_id", jsonObject.getString("id"))
                                                    .put("status", status)
                                                    .put("snapshot", webEditor.encryptPayload(
                                                            webEditor.buildSourcesSnapshot())));
                                    String statusText2 = "APPLIED".equals(status)
                                            ? "Promjena spremljena. Možeš unijeti sljedeću listu."
                                            : "Promjena je odbijena. Provjeri podatke i dopušten broj lista.";
                                    webEditor.runOnUiThread(new StatusMessageRunnable(statusText2,
                                            4, webEditor));
                                    index++;
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Errors in polling, parsing or acknowledging all show the same reconnect
                        // status; nothing is retried within this run.
                        webEditor.runOnUiThread(new StatusMessageRunnable(
                                "Čekam ponovnu vezu… Postojeće liste ostaju sačuvane.", 4,
                                webEditor));
                        break;
                    }
                }
                break;
            default:
                if (!webEditor.stopped) {
                    // The code is shown in four groups split at 4, 8 and 12, so ABCDEFGHIJKLMNOP
                    // becomes ABCD-EFGH-IJKL-MNOP. pairCode must have at least 12 characters, or
                    // substring throws.
                    webEditor.codeView.setText(webEditor.pairCode.substring(0, 4) + "-"
                            + webEditor.pairCode.substring(4, 8) + "-"
                            + webEditor.pairCode.substring(8, 12) + "-"
                            + webEditor.pairCode.substring(12));
                    webEditor.statusView.setText(
                            "Spremno. Kod podijeli samo osobi kojoj dopuštaš uređivanje lista.");
                    break;
                }
                break;
        }
    }
}
