package license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.android.gms.ads.internal.util.client.zze;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.client.zzt;
import com.google.android.gms.ads.internal.util.zzbl;
import com.google.android.gms.ads.internal.util.zzbt;
import com.google.android.gms.ads.internal.util.zzf;
import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.internal.ads.ah;
import com.google.android.gms.internal.ads.zb;
import com.google.android.gms.internal.ads.zzaue;
import com.google.android.gms.internal.ads.zzauj;

import apptext.MessageFormat;
import apptext.PendingRunnable;
import collection.IndexedMap;
import collection.SparseMarkers;
import collection.SparseValues;
import concurrent.StateFuture;
import executor.MainThreadExecutor;
import executor.TaskExecutors;
import extensions.DiagnosticsLogger;
import extractor.MediaTrack;
import extractor.SeekInfo;
import extractor.TrackOutput;
import app.extractor.SampleWriter;
import futures.ResultFuture;
import app.support.AppUtils;
import app.audio.mpeg.MpegExtractorWrapper;
import app.audio.mpeg.MpegMimeDetectingOutput;
import operation.FailureState;
import operation.SuccessState;
import operation.TaskOperation;
import query.SqlQuery;
import recycler.ItemInfo;
import result.Outcome;
import source.SourceConfig;
import statement.SqlProgram;
import tasks.TaggedRunnable;
import app.ui.EncryptedPreferences;
import app.ui.EncryptingEditor;
import app.ui.SubtitleHelper;
import worker.UrlRequestThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several unrelated roles, chosen by kind. The primary and secondary fields hold
 * role-specific objects, and each method casts them to the types its role expects. Calling a
 * method on an instance of the wrong kind fails with a ClassCastException.
 */
public final class LicenseClient implements SqlQuery, zzaue, zze, TaskOperation, TrackOutput {
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 9 leaves both fields null. Kind 11 builds a controller and a future and publishes
     * INITIAL_STATE. Every other kind starts with an empty IndexedMap and SparseValues for
     * callback bookkeeping.
     */
    public LicenseClient(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                break;
            case 11:
                this.primary = new androidx.lifecycle.y_2();
                this.secondary = new StateFuture();
                // setValue reads both fields, so it must run after they are assigned.
                setValue(TaskOperation.INITIAL_STATE);
                break;
            default:
                this.primary = new IndexedMap(0);
                this.secondary = new SparseValues();
                break;
        }
    }

    public LicenseClient(Object secondary, Object primary, int kind, boolean reversed) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public LicenseClient(zzbl player, String uri, ResultFuture future) {
        this.kind = 5;
        this.primary = uri;
        this.secondary = future;
        Objects.requireNonNull(player);
    }

    public LicenseClient(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The licensing methods cast primary to Context and secondary to the encrypted preferences
     * that hold the receipt, so only this constructor suits them.
     */
    public LicenseClient(Context context) {
        this.kind = 8;
        Context applicationContext = context.getApplicationContext();
        this.primary = applicationContext;
        this.secondary = EncryptedPreferences.create(applicationContext);
    }

    public LicenseClient(SourceConfig config) {
        this.kind = 1;
        this.secondary = config;
    }

    public LicenseClient(DiagnosticsLogger logger) {
        this.kind = 3;
        this.primary = logger;
        this.secondary = new AtomicBoolean(false);
    }

    /**
     * Posts a JSON body to the licensing host and returns the parsed reply. A non-2xx reply throws
     * an IOException carrying the server's "error" field, or LICENSE_SERVICE_UNAVAILABLE when that
     * field is absent.
     */
    public static JSONObject postJson(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MessageFormat.resolve("https://licensing.example", path)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(12000);
        // Redirects are not followed, so a 3xx reply is treated as a non-2xx code and ends in an
        // IOException.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
        // The declared length counts UTF-8 bytes, not characters; "é" counts as 2.
        connection.setFixedLengthStreamingMode(payload.length);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int code = connection.getResponseCode();
            // Error replies are read from the error stream, which can be null, hence the check
            // below.
            try (InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in == null) throw new IOException("LICENSE_SERVICE_UNAVAILABLE");
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[2048];
                int size;
                // editor endpoints may return larger responses
                int limit = path.startsWith("/v1/editor/") ? 131072 : 32768;
                while ((size = in.read(chunk)) != -1) {
                    // The check runs before writing, so a body of exactly the limit passes: 32768
                    // bytes are accepted and 32769 are rejected.
                    if (buffer.size() + size > limit) throw new IOException("RESPONSE_TOO_LARGE");
                    buffer.write(chunk, 0, size);
                }
                // A reply that is not JSON throws JSONException even on an error code, before the
                // code is checked.
                JSONObject response = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                if (code < 200 || code >= 300) throw new IOException(response.optString("error", "LICENSE_SERVICE_UNAVAILABLE"));
                return response;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Creates a 2048-bit RSA signing pair under a fixed alias on first use and reuses it
     * afterwards. The digest and padding must stay SHA-256 and PKCS#1 to match SHA256withRSA in
     * signedRequest. Renaming the alias creates a new key, so the server would see a different
     * public key.
     */
    public static KeyStore loadKeyStore() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded with null before it is queried.
        store.load(null);
        if (!store.containsAlias("ExampleLicenseDeviceV100")) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder("ExampleLicenseDeviceV100", KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .build());
            generator.generateKeyPair();
        }
        return store;
    }

    @Override
    public final String getSql() {
        return (String) this.primary;
    }

    /**
     * Input is trimmed and uppercased first, so " gold-…" in lower case is accepted. It must then
     * be GOLD- followed by four dash-separated groups of 8 hex digits. If any step throws, nothing
     * is written and the previous receipt stays.
     */
    public final void activate(String rawKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, JSONException {
        String licenseKey = rawKey.trim().toUpperCase(Locale.US);
        if (!licenseKey.matches("GOLD-(?:[A-F0-9]{8}-){3}[A-F0-9]{8}")) throw new IOException("KEY_INVALID");
        JSONObject response = signedRequest("/v1/activate", new JSONObject().put("key", licenseKey));
        JSONObject receipt = response.getJSONObject("receipt");
        verifyReceipt(receipt);
        SharedPreferences.Editor editor = ((EncryptedPreferences) this.secondary).edit();
        EncryptingEditor encryptingEditor = (EncryptingEditor) editor;
        // The whole receipt, payload and signature, is stored so that loadReceipt can verify it
        // again on each read.
        encryptingEditor.putString("license_receipt_v100", receipt.toString());
        encryptingEditor.putBoolean("license_enabled_v100", true);
        encryptingEditor.apply();
    }

    @Override
    public void b(zzauj error) {
        String details = error.toString();
        String url = (String) this.primary;
        int urlLength = String.valueOf(url).length();
        int detailsLength = String.valueOf(details).length();
        // The 21 extra characters are "Failed to load URL: " (20) plus the newline (1).
        // String.valueOf turns a null url into "null".
        String message = MessageFormat.appendStrings(new StringBuilder(urlLength + 21 + detailsLength), "Failed to load URL: ", url, "\n", details);
        int level = com.google.android.gms.ads.internal.util.zze.b;
        zzo.e(message);
        ((ResultFuture) this.secondary).set(null);
    }

    @Override
    public void bindTo(SqlProgram program) {
        Object[] args = (Object[]) this.secondary;
        if (args != null) for (int i = 0; i < args.length; ) {
            Object arg = ((Object[]) this.secondary)[i];
            i++;
            if (arg == null) program.bindNull(i);
            else if (arg instanceof byte[]) program.bindBlob(i, (byte[]) arg);
            else if (arg instanceof Float) program.bindDouble(i, (double) ((Float) arg).floatValue());
            else if (arg instanceof Double) program.bindDouble(i, (Double) arg);
            else if (arg instanceof Long) program.bindLong(i, ((Long) arg).longValue());
            else if (arg instanceof Integer) program.bindLong(i, ((Integer) arg).intValue());
            else if (arg instanceof Short) program.bindLong(i, ((Short) arg).shortValue());
            else if (arg instanceof Byte) program.bindLong(i, ((Byte) arg).byteValue());
            else if (arg instanceof String) program.bindString(i, (String) arg);
            else if (arg instanceof Boolean) program.bindLong(i, ((Boolean) arg).booleanValue() ? 1 : 0);
            else throw new IllegalArgumentException("Cannot bind " + arg + " at index " + i + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    @Override
    public final zzt s(String str) {
        switch (this.kind) {
            case 6: {
                zzf helper = zzs.l;
                zzs services = com.google.android.gms.ads.internal.zzt.C.c;
                new zzbt((Context) this.primary, (String) this.secondary, str, null).b();
                return zzt.SUCCESS;
            }
            default: {
                new UrlRequestThread((com.google.android.gms.ads.internal.util.client.zzf) this.primary, (Context) this.secondary, str).start();
                return zzt.SUCCESS;
            }
        }
    }

    /**
     * Makes two round trips. The challenge call returns a nonce for this device and public key,
     * and the real request is then signed with the device key. Because the nonce is in the signed
     * text, a signature belongs to one challenge. The app-signature check comes first, so nothing
     * is sent when it fails.
     */
    public JSONObject signedRequest(String path, JSONObject body) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, JSONException {
        Context appContext = (Context) this.primary;
        if (!SubtitleHelper.verifySigningCertificate(appContext)) throw new SecurityException("APP_SIGNATURE_INVALID");
        String deviceId = deviceId();
        String publicKey = Base64.encodeToString(loadKeyStore().getCertificate("ExampleLicenseDeviceV100").getPublicKey().getEncoded(), Base64.NO_WRAP);
        JSONObject challengeResponse = postJson("/v1/challenge", new JSONObject().put("device", deviceId).put("public_key", publicKey));
        String nonce = challengeResponse.getString("nonce");
        // The body is serialized once; the same string is both signed and sent.
        String serializedBody = body.toString();
        Signature signature = Signature.getInstance("SHA256withRSA");
        PrivateKey privateKey = (PrivateKey) loadKeyStore().getKey("ExampleLicenseDeviceV100", null);
        signature.initSign(privateKey);
        // signed text: nonce, path, device id and body, one per line
        String challenge = MessageFormat.appendStrings(new StringBuilder().append(nonce).append("\n").append(path), "\n", deviceId, "\n", serializedBody);
        signature.update(challenge.getBytes(StandardCharsets.UTF_8));
        JSONObject request = new JSONObject().put("device", deviceId).put("public_key", publicKey).put("nonce", nonce)
                .put("body", serializedBody)
                .put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        // Only purchase verification carries an integrity token, requested over the same challenge
        // text that was signed.
        if ("/v1/play/verify".equals(path)) {
            try {
                request.put("integrity_token", AppUtils.requestIntegrityToken(appContext, challenge));
            } catch (Exception e) {
                request.put("integrity_token", "");
            }
        }
        return postJson(path, request);
    }

    @Override
    public final void endTracks() {
        ((TrackOutput) this.primary).endTracks();
    }

    /**
     * Checks the signature over the raw payload bytes with the embedded public key, and only then
     * parses the payload, so every field read comes from signed data. It throws SecurityException
     * for a bad signature, the wrong package or device, a version other than 1, or an issued_ms
     * that is missing or not positive (optLong defaults to 0). Returns the parsed payload.
     */
    public JSONObject verifyReceipt(JSONObject receipt) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        byte[] payload = Base64.decode(receipt.getString("payload"), Base64.DEFAULT);
        byte[] signature = Base64.decode(receipt.getString("signature"), Base64.DEFAULT);
        byte[] keyBytes = Base64.decode("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAqalcwfiGukNi3vqQVlszZKtEj7oyQTzUhRCNegqG5iV5u/92iVRnJa3uIds5XjnL3eR1VRi4gOmm3Id2eVmU/CdkSU8cyQmOCDqBJDhdGF5uy6GF2BTHEzFM7mNLSbHfGZSFezB14H9ooBQ7FIAiuc4CMlEViHeRSyc59g0xii3+r2djwoKVLvKHxobjM8yrgEznxOezEch6HZtwcfs1eHcYpEu/wuMxp40V3FxnMNLWNuvcBH3aPQ6rACpJcIsScI3aBsB87YRhJTH/4wAYG6/k/on4BlCeMeFORCoNbYZH6TZFn4RKdtkC6BGUcCtN8gfuN3bWk5I4mci88CoVrM3z98s2ha/15oixmw+K41hx2ZW/IZfIGIU/dt5RoAplHzV3Tg4uPcyGyQLAoXNk4dSv9riHlKGrU9+zIuZVvLB0F15RsfvjpJbroFlOkgPk4s02fPc9n3USDYiwHddHfSJ525II/VDz33bGtyV5SOyGgz3h1885C5uKjpAsd/mHAgMBAAE=", Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(payload);
        if (!verifier.verify(signature)) throw new SecurityException("LICENSE_SIGNATURE_INVALID");
        JSONObject details = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // Binding to the package and the hashed device id means a receipt copied to another device
        // or app fails here.
        if (!"com.example.iptv".equals(details.optString("package")) || !deviceId().equals(details.optString("device"))) {
            throw new SecurityException("LICENSE_DEVICE_INVALID");
        }
        if (details.optInt("v") != 1 || details.optLong("issued_ms") <= 0) throw new SecurityException("LICENSE_RECEIPT_INVALID");
        return details;
    }

    @Override
    public final SampleWriter track(int id, int type) {
        SampleWriter output = (SampleWriter) ((MpegExtractorWrapper) this.secondary).trackOutputs.get(id);
        if (output != null) return output;
        SampleWriter created = ((TrackOutput) this.primary).track(id, type);
        if (type == 1) created = new MpegMimeDetectingOutput(created);
        ((MpegExtractorWrapper) this.secondary).trackOutputs.put(id, created);
        return created;
    }

    /**
     * On top of verifyReceipt, requires status ACTIVE and plan YEARLY or UNLIMITED before storing.
     * These are the checks isLicensed applies, apart from the receipt's age.
     */
    public void verifyPurchase(String productId, String purchaseToken) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, JSONException {
        JSONObject receipt = signedRequest("/v1/play/verify", new JSONObject().put("product", productId).put("purchase_token", purchaseToken))
                .getJSONObject("receipt");
        JSONObject details = verifyReceipt(receipt);
        // && binds tighter than ||, so this fails when the status is not ACTIVE, or when the plan
        // is neither of the two.
        if (!"ACTIVE".equals(details.optString("status"))
                || !"YEARLY".equals(details.optString("plan")) && !"UNLIMITED".equals(details.optString("plan"))) {
            throw new SecurityException("PAYMENT_NOT_VERIFIED");
        }
        SharedPreferences.Editor editor = ((EncryptedPreferences) this.secondary).edit();
        EncryptingEditor encryptingEditor = (EncryptingEditor) editor;
        encryptingEditor.putString("license_receipt_v100", receipt.toString());
        encryptingEditor.putBoolean("license_enabled_v100", true);
        encryptingEditor.apply();
    }

    /**
     * Keeps one pooled entry per holder. Flag 8 marks the post callback as present until
     * takeCallback(key, 8) consumes it.
     */
    public void putPostCallback(RecyclerHolder key, ItemInfo callback) {
        CallbackEntry entry = (CallbackEntry) ((IndexedMap) this.primary).get(key);
        if (entry == null) {
            entry = CallbackEntry.obtain();
            ((IndexedMap) this.primary).put(key, entry);
        }
        entry.postCallback = callback;
        entry.flags |= 8;
    }

    /**
     * Verifies the stored receipt on every read. Returns null when nothing is stored or on any
     * failure, including an unavailable device id, so errors count as unlicensed.
     */
    public JSONObject loadReceipt() {
        try {
            String stored = ((EncryptedPreferences) this.secondary).getString("license_receipt_v100", "");
            return stored.isEmpty() ? null : verifyReceipt(new JSONObject(stored));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the SHA-256 of "package|id" as 64 lowercase hex characters. Case and surrounding
     * spaces in ANDROID_ID do not change the result. A null, blank or one fixed rejected ID
     * throws.
     */
    public String deviceId() throws IOException, NoSuchAlgorithmException {
        Context appContext = (Context) this.primary;
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.trim().isEmpty() || "9774d56d682e549c".equalsIgnoreCase(androidId.trim())) {
            throw new IOException("DEVICE_ID_UNAVAILABLE");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update((appContext.getPackageName() + '|' + androidId.trim().toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder();
        // The mask maps a signed byte to 0..255, so -1 prints "ff" rather than "ffffffff".
        for (byte item : digest.digest()) result.append(String.format(Locale.US, "%02x", item & 0xff));
        return result.toString();
    }

    @Override
    public final void seekMap(SeekInfo seekInfo) {
        ((TrackOutput) this.primary).seekMap(seekInfo);
    }

    /**
     * Only four action names are allowed, so the path is always one of four fixed values. Any
     * other name is rejected before a network call, and replies get the larger editor size limit.
     */
    public JSONObject sendEditorAction(String action, JSONObject payload) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, JSONException {
        if (!Arrays.asList("pair", "poll", "ack", "close").contains(action)) {
            throw new SecurityException("EDITOR_ACTION_INVALID");
        }
        return signedRequest("/v1/editor/" + action, payload);
    }

    /**
     * Returns null once ClassNotFoundException has been seen, which is remembered for later calls,
     * and also when no constructor is found. Other lookup errors are thrown on every call. The
     * lookup runs under the flag's lock; construction runs outside it.
     */
    public MediaTrack createExtractor(Object... constructorArgs) {
        Constructor constructor;
        synchronized (this.secondary) {
            if (((AtomicBoolean) this.secondary).get()) return null;
            try {
                constructor = ((DiagnosticsLogger) this.primary).findExtractorConstructor();
            } catch (ClassNotFoundException e) {
                // extension not bundled; remember it and stop trying
                ((AtomicBoolean) this.secondary).set(true);
                return null;
            } catch (Exception e) {
                throw new RuntimeException("Error instantiating extension", e);
            }
        }
        if (constructor == null) return null;
        try {
            return (MediaTrack) constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }

    /**
     * Returns true only when the app signature passes, the stored receipt verifies, its status and
     * plan qualify, and it is within its time window.
     */
    public boolean isLicensed() {
        if (!SubtitleHelper.verifySigningCertificate((Context) this.primary)) return false;
        JSONObject receipt = loadReceipt();
        if (receipt == null || !"ACTIVE".equals(receipt.optString("status"))) return false;
        String plan = receipt.optString("plan");
        if (!"YEARLY".equals(plan) && !"UNLIMITED".equals(plan)) return false;
        long now = System.currentTimeMillis();
        long issuedAt = receipt.optLong("issued_ms");
        long expiresAt = receipt.optLong("expires_ms", 0);
        // allow five minutes of clock skew; the receipt must be at most seven days old
        return now >= issuedAt - 300000L && now - issuedAt <= 604800000L && (expiresAt == 0 || now < expiresAt);
    }

    /**
     * Code 0 delivers the value to the target. Any other code is passed along with the target
     * instead. Both run on the executor held in secondary.
     */
    public void dispatchEvent(Outcome outcome) {
        int i = outcome.code;
        if (i == 0) {
            Object value = outcome.value;
            zb target = (zb) this.primary;
            ((com.google.android.gms.internal.ads.q_2) this.secondary).execute(new TaggedRunnable(2, target, value));
            return;
        }
        ((com.google.android.gms.internal.ads.q_2) this.secondary).execute(new ah((zb) this.primary, i));
    }

    /**
     * Returns and clears the callback whose flag is set, otherwise null. A type other than 4 or 8
     * throws only if its bits are set in the flags; if they are not, it simply returns null.
     */
    public ItemInfo takeCallback(RecyclerHolder key, int callbackType) {
        int index = ((IndexedMap) this.primary).indexOfKey(key);
        if (index >= 0) {
            CallbackEntry entry = (CallbackEntry) ((IndexedMap) this.primary).valueAt(index);
            if (entry != null && (entry.flags & callbackType) != 0) {
                entry.flags &= ~callbackType;
                ItemInfo result;
                if (callbackType == 4) result = entry.preCallback;
                else if (callbackType == 8) result = entry.postCallback;
                else throw new IllegalArgumentException("Must provide flag PRE or POST");
                // release the entry once neither the pre (4) nor the post (8) flag is left
                if ((entry.flags & 0xc) == 0) {
                    ((IndexedMap) this.primary).removeAt(index);
                    entry.flags = 0;
                    entry.preCallback = null;
                    entry.postCallback = null;
                    CallbackEntry.POOL.release(entry);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * An empty body is signed. The stored receipt is replaced only after verification; status and
     * plan are checked later by isLicensed.
     */
    public final void refreshReceipt() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, JSONException {
        JSONObject refresh = signedRequest("/v1/check", new JSONObject());
        JSONObject receipt = refresh.getJSONObject("receipt");
        verifyReceipt(receipt);
        SharedPreferences.Editor editor = ((EncryptedPreferences) this.secondary).edit();
        EncryptingEditor encryptingEditor = (EncryptingEditor) editor;
        encryptingEditor.putString("license_receipt_v100", receipt.toString());
        encryptingEditor.putBoolean("license_enabled_v100", true);
        encryptingEditor.apply();
    }

    public void clearPending(RecyclerHolder key) {
        CallbackEntry entry = (CallbackEntry) ((IndexedMap) this.primary).get(key);
        if (entry == null) return;
        // Only flag 1 is cleared; the entry stays in the map even when no flags remain.
        entry.flags &= ~1;
    }

    /**
     * Searches from the end and removes only the last match, then drops and recycles the holder's
     * entry.
     */
    public void removeEntry(RecyclerHolder key) {
        SparseValues list = (SparseValues) this.secondary;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key == list.valueAt(i)) {
                Object[] values = list.values;
                Object current = values[i];
                Object deleted = SparseMarkers.DELETED;
                if (current != deleted) {
                    // Removal only marks the slot; the garbage flag defers compaction. A slot that
                    // is already deleted is left as it is.
                    values[i] = deleted;
                    list.garbage = true;
                }
                break;
            }
        }
        CallbackEntry entry = (CallbackEntry) ((IndexedMap) this.primary).remove(key);
        if (entry != null) {
            entry.flags = 0;
            entry.preCallback = null;
            entry.postCallback = null;
            CallbackEntry.POOL.release(entry);
        }
    }

    /**
     * Stores the new state. A render is posted to the main thread only when the previous stored
     * value was y_2.h; at other times the call just replaces the stored state.
     */
    public void setValue(TaskOperation.State closeables) {
        boolean dispatchNow;
        StateFuture renderer;
        androidx.lifecycle.y_2 controller = (androidx.lifecycle.y_2) this.primary;
        synchronized (controller.a) {
            dispatchNow = controller.d == androidx.lifecycle.y_2.h;
            controller.d = closeables;
        }
        if (dispatchNow) {
            TaskExecutors core = TaskExecutors.getInstance();
            PendingRunnable render = controller.g;
            MainThreadExecutor scheduler = core.delegate;
            // create the main-thread handler lazily
            if (scheduler.mainHandler == null) {
                // The second check inside the lock means two racing threads create only one
                // handler.
                synchronized (scheduler.lock) {
                    if (scheduler.mainHandler == null) scheduler.mainHandler = MainThreadExecutor.createAsyncHandler(Looper.getMainLooper());
                }
            }
            scheduler.mainHandler.post(render);
        }
        // Success and failure also complete the future; any other state leaves it pending.
        if (closeables instanceof SuccessState) {
            SuccessState state = (SuccessState) closeables;
            renderer = (StateFuture) this.secondary;
            renderer.set(state);
        } else if (closeables instanceof FailureState) {
            FailureState failure = (FailureState) closeables;
            renderer = (StateFuture) this.secondary;
            renderer.setException(failure.error);
        }
    }
}
