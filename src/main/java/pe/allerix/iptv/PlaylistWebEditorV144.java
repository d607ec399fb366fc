/*
 * Runs a pairing screen that lets a browser add or delete this device's saved playlist sources.
 * startPairing creates a random id and a 16-character code, derives an AES key from both, and
 * sends the id, a hash of the code and an AES-GCM encrypted snapshot of the sources through
 * LicenseClient. decryptPayload reverses encryptPayload with the same key and associated data.
 * applySourceCommand validates one command and rewrites the "saved_sources" JSON array in
 * EncryptedPreferences. Background work runs as WebEditorTask objects on one scheduled thread, so
 * stopped, pairId, aesKey and expiresMs are shared between that thread and the UI thread.
 */
package pe.allerix.iptv;

import app.support.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import license.LicenseClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.EncryptedPreferences;
import app.ui.EncryptingEditor;
import app.ui.WebEditorTask;

public final class PlaylistWebEditorV144 extends Activity {
    public static final int DEFAULT_MODE;
    /**
     * 32 symbols with no I, O, 0 or 1, so each code character carries 5 bits and a 16-character
     * code carries 80 bits (32^16 = 2^80).
     */
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * A single thread runs every WebEditorTask one at a time in submission order, so the periodic
     * task can never overlap pairing or the final task queued in onDestroy.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public final SecureRandom random = new SecureRandom();
    /**
     * A set, so deleting the same id twice still reports it once; finish returns it to the caller
     * as a JSON array.
     */
    public final HashSet<String> editorDeletedIds = new HashSet<>();
    public LicenseClient apiClient;
    public EncryptedPreferences prefs;
    public TextView codeView;
    public TextView statusView;

    /**
     * Volatile so the executor thread sees the value that onDestroy writes on the UI thread.
     */
    public volatile boolean stopped;
    public String pairId;
    public String pairCode;
    /**
     * 32 bytes of SHA-256 output, so the cipher runs as AES-256; null until startPairing has run.
     */
    public byte[] aesKey;
    /**
     * Copied from the server's "expires_ms" reply in startPairing.
     */
    public long expiresMs;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // FLAG_SECURE keeps the pairing code out of screenshots and screen recordings;
        // KEEP_SCREEN_ON stops the screen from sleeping during editing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        apiClient = new LicenseClient(this);
        prefs = EncryptedPreferences.getInstance(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 24, 32, 24);
        root.setBackgroundColor(Color.rgb(5,15,29));
        root.addView(text(26, "Web-editor IPTV lista"));
        root.addView(text(18, "Na računalu ili drugom telefonu otvori:\n"
                + "https://bluefin.example/player-editor/\n\n"
                + "Upiši kod ispod ili ga pošalji vlasniku podrške. Osoba s kodom može dodavati i brisati liste ovog uređaja. Kod vrijedi 10 minuta i povezuje jedan preglednik. Ostavi ovaj zaslon otvoren dok uređuješ liste."));
        codeView = text(30, "Izrađujem privremeni kod…");
        root.addView(codeView);
        statusView = text(17, "Povezivanje…");
        root.addView(statusView);
        Button back = new Button(this);
        back.setText("Završi uređivanje i vrati se na liste");
        back.setOnClickListener(v -> finish());
        root.addView(back);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
        // Mode 1 runs once right away; mode 2 then runs every 4 seconds, starting 4 seconds after
        // onCreate and measured from the end of each run.
        executor.execute(new WebEditorTask(this, 1));
        executor.scheduleWithFixedDelay(new WebEditorTask(this, 2), 4, 4, TimeUnit.SECONDS);
    }

    /**
     * Builds a white label with the given text size in sp and fixed padding, shared by every text
     * row on this screen.
     */
    public final TextView text(int size, String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setPadding(0, 8, 0, 18);
        return view;
    }

    public final void startPairing() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        byte[] idBytes = new byte[16];
        random.nextBytes(idBytes);
        // 16 random bytes give a 32-character lowercase hex id.
        pairId = toHex(idBytes);
        StringBuilder code = new StringBuilder();
        for (int index = 0; index < 16; index++) {
            code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        pairCode = code.toString();

        // The AES key is derived from the pairing code; only a hash of the code is sent to the server
        String material = "BluefinEditorKeyV1|" + pairCode + "|" + pairId;
        // The key mixes the code with the id, so every new pairing gets a new key even if a code
        // were to repeat.
        aesKey = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
        // A different prefix than the key material, so the hash sent out does not equal the key.
        byte[] codeHash = MessageDigest.getInstance("SHA-256")
                .digest(("BluefinEditorCodeV1|" + pairCode).getBytes(StandardCharsets.UTF_8));
        JSONObject payload = new JSONObject()
                .put("id", pairId)
                .put("code_hash", toHex(codeHash))
                .put("snapshot", encryptPayload(buildSourcesSnapshot()));
        JSONObject result = apiClient.sendEditorAction("pair", payload);
        // getLong throws if "expires_ms" is absent, which aborts pairing before the mode-3 task is
        // posted.
        expiresMs = result.getLong("expires_ms");
        runOnUiThread(new WebEditorTask(this, 3));
    }

    public final void applySourceCommand(String commandId, JSONObject command) throws URISyntaxException, JSONException {
        // Only exactly 32 lowercase hex characters pass; the id becomes part of the new source id,
        // e.g. "web_" + 32 hex chars.
        if (!commandId.matches("[a-f0-9]{32}")) throw new SecurityException("COMMAND_INVALID");
        JSONArray sources = new JSONArray(prefs.getString("saved_sources", "[]"));
        String operation = command.getString("op");
        if ("add".equals(operation)) {
            String sourceId = "web_" + commandId;
            for (int index = 0; index < sources.length(); index++) {
                // The same command applied twice finds its own id and returns without saving, so
                // replays add nothing.
                if (sourceId.equals(sources.getJSONObject(index).optString("id"))) return;
            }
            // Unlicensed devices may add a source only when the list is empty; licensed ones stop
            // at 200. Example: unlicensed with 1 source fails, licensed with 199 passes, licensed
            // with 200 fails.
            if ((!apiClient.isLicensed() && sources.length() != 0) || sources.length() >= 200) {
                throw new SecurityException("SOURCE_LIMIT");
            }
            JSONObject source = command.getJSONObject("source");
            String type = source.optString("type");
            String name = source.optString("name").trim();
            // The name is trimmed first, so it must have 1 to 100 characters after trimming.
            if (name.isEmpty() || name.length() > 100) throw new IllegalArgumentException("NAME_INVALID");
            JSONObject normalized = new JSONObject().put("name", name).put("type", type);
            if ("m3u".equals(type)) {
                String url = readLimitedString(source, "m3u_url", 4096, true);
                validateUrl(url);
                normalized.put("m3u_url", url);
            } else if ("xtream".equals(type)) {
                String server = readLimitedString(source, "xt_server", 1000, true);
                validateUrl(server.matches("(?i)^https?://.*") ? server : "http://" + server);
                normalized.put("xt_server", server)
                        .put("xt_user", readLimitedString(source, "xt_user", 1000, true))
                        .put("xt_pass", readLimitedString(source, "xt_pass", 1000, true));
            } else if ("mac".equals(type)) {
                // What gets stored is the value AppUtils.extractHost returns, and it must form a
                // valid http URL with no '@'.
                String portal = AppUtils.extractHost(readLimitedString(source, "mac_portal", 1000, true));
                validateUrl("http://" + portal);
                if (portal.contains("@")) throw new IllegalArgumentException("SERVER_INVALID");
                // Uppercased before matching, so "aa:bb:cc:dd:ee:ff" passes and is stored as
                // "AA:BB:CC:DD:EE:FF"; 17 is six pairs plus five colons.
                String mac = readLimitedString(source, "mac_address", 17, true).toUpperCase(Locale.ROOT);
                if (!mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) throw new IllegalArgumentException("MAC_INVALID");
                normalized.put("mac_portal", portal).put("mac_address", mac);
                for (String field : new String[]{"mag_id1", "mag_id2", "mag_serial", "mag_key"}) {
                    // These fields are optional; absent ones are stored as empty strings.
                    normalized.put(field, readLimitedString(source, field, 1000, false));
                }
            } else {
                throw new IllegalArgumentException("TYPE_INVALID");
            }
            normalized.put("id", sourceId);
            sources.put(normalized);
        } else if ("delete".equals(operation)) {
            String id = command.getString("source_id");
            JSONArray rebuilt = new JSONArray();
            for (int index = 0; index < sources.length(); index++) {
                JSONObject source = sources.getJSONObject(index);
                if (!id.equals(source.optString("id"))) rebuilt.put(source);
            }
            // The id is recorded even if no source had it, and the list is then saved unchanged.
            editorDeletedIds.add(id);
            sources = rebuilt;
        } else {
            throw new SecurityException("COMMAND_INVALID");
        }

        // The cast throws ClassCastException if prefs.edit() returns any other editor type.
        EncryptingEditor edit = (EncryptingEditor) prefs.edit();
        edit.putString("saved_sources", sources.toString());
        // When the deleted source is the active one, its active-source keys are removed in the
        // same commit as the list, so the saved state never points at a source that no longer
        // exists.
        if ("delete".equals(operation) && command.getString("source_id").equals(prefs.getString("active_source_id", ""))) {
            for (String key : new String[]{"active_source_id", "source_type", "source_name",
                    "m3u_url", "xt_server", "xt_user", "xt_pass",
                    "mac_portal", "mac_address", "mac_working_api",
                    "mag_id1", "mag_id2", "mag_serial", "mag_key"}) {
                edit.remove(key);
            }
        }
        // commit() writes synchronously and returns false on failure, which is raised here instead
        // of being lost.
        if (!edit.commit()) throw new IllegalStateException("SAVE_FAILED");
    }

    public final JSONObject decryptPayload(JSONObject envelope) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag and the sender's IV; flag 0 is Base64.DEFAULT decoding.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new GCMParameterSpec(128, Base64.decode(envelope.getString("iv"), 0)));
        // The associated data includes pairId, so an envelope made under another pairing fails the
        // tag check in doFinal with a BadPaddingException subtype.
        cipher.updateAAD(("BluefinEditorV1|" + pairId).getBytes(StandardCharsets.UTF_8));
        byte[] plain = cipher.doFinal(Base64.decode(envelope.getString("data"), 0));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    /**
     * A missing field reads as "" and fails only when required. The limit is checked on the
     * untrimmed length, and the untrimmed value is returned.
     */
    public static String readLimitedString(JSONObject source, String field, int limit, boolean required) {
        String value = source.optString(field, "");
        if (value.length() > limit || (required && value.trim().isEmpty())) throw new IllegalArgumentException("FIELD_INVALID");
        return value;
    }

    /**
     * Malformed input throws URISyntaxException. The scheme must be exactly lowercase "http" or
     * "https", and a null scheme (a relative URI) or a missing host also fails.
     */
    public static void validateUrl(String value) throws URISyntaxException {
        URI uri = new URI(value);
        String scheme = uri.getScheme();
        if (!Arrays.asList("http", "https").contains(scheme) || uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new IllegalArgumentException("URL_INVALID");
        }
    }

    public final JSONObject encryptPayload(JSONObject payload) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        byte[] iv = new byte[12];
        // A fresh random 12-byte IV on every call; GCM must not reuse an IV under the same key.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(("BluefinEditorV1|" + pairId).getBytes(StandardCharsets.UTF_8));
        byte[] data = cipher.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8));
        // Written in the same "iv"/"data" layout that decryptPayload reads, without line wraps.
        return new JSONObject()
                .put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                .put("data", Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public final JSONObject buildSourcesSnapshot() throws JSONException {
        JSONArray saved = new JSONArray(prefs.getString("saved_sources", "[]"));
        JSONArray visible = new JSONArray();
        // At most 200 entries, and only id, name and type are copied, so URLs and credentials
        // never go into the snapshot.
        for (int index = 0; index < saved.length() && index < 200; index++) {
            JSONObject source = saved.optJSONObject(index);
            // Non-object entries are skipped but are still counted in "total".
            if (source == null) continue;
            String name = source.optString("name", "Lista");
            visible.put(new JSONObject()
                    .put("id", source.optString("id"))
                    .put("name", name.substring(0, Math.min(100, name.length())))
                    .put("type", source.optString("type")));
        }
        return new JSONObject()
                .put("sources", visible)
                .put("total", saved.length())
                .put("premium", apiClient.isLicensed());
    }

    @Override
    public final void finish() {
        // The result must be set before super.finish() for the caller to receive it; the back
        // button also ends here.
        setResult(RESULT_OK, new Intent().putExtra("editor_deleted",
                new JSONArray(editorDeletedIds).toString()));
        super.finish();
    }

    @Override
    public final void onDestroy() {
        // stopped is set first so running tasks can see it. The mode-0 task is queued only if
        // pairing produced an id. shutdown() still runs already-queued immediate tasks, while the
        // periodic task is cancelled by the executor's default policy.
        stopped = true;
        if (pairId != null) executor.execute(new WebEditorTask(this, 0));
        executor.shutdown();
        super.onDestroy();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        // "& 0xff" turns a signed byte into 0–255, so -1 prints as "ff" instead of a sign-extended
        // value.
        for (byte value : bytes) out.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        return out.toString();
    }
}
