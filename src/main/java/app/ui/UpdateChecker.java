/*
 * Finds, offers, downloads and checks app updates from a JSON release catalog, alongside a Google
 * Play version query. checkForUpdate starts the throttled Play query and, on a single-thread
 * executor, a catalog refresh built on fetchCatalog, or offers from the cached catalog at once.
 * offerUpdate picks a release with DurationUtils.selectUpdate and shows a dialog whose buttons
 * receive that release. Threads share AtomicBoolean and volatile flags, while SharedPreferences
 * keep the catalog, rollout seed, pending update and sent-event markers. No UI is shown unless
 * canShowUi holds.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.ads.ah;
import com.google.android.gms.internal.ads.p8;

import result.Outcome;
import D.Strings;
import L.MediaSource;
import app.dispatch.NamedThreadFactory;
import P0.ResultListener;
import util.DurationUtils;
import app.util.CommonUtils;
import app.executor.ExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class UpdateChecker {
    /**
     * fetchCatalog rejects any catalog whose schemaVersion differs from this value.
     */
    private static final int SCHEMA_VERSION = 1;
    /**
     * 256 KiB, that is 262,144 bytes; readBody fails any response body that would grow past it.
     */
    private static final long MAX_CATALOG_BYTES = 256L * 1024L;
    /**
     * Treated as the running build: a downloaded APK must be newer than it, and a stored pending
     * code at or below it counts as installed.
     */
    private static final long INSTALLED_VERSION_CODE = 53_650L;
    /**
     * 24 hours (86,400,000 ms), the quiet period after a "later" choice and after an automatic
     * offer of the same version.
     */
    private static final long OFFER_REPEAT_MS = 24L * 60L * 60L * 1000L;
    /**
     * 6 hours (21,600,000 ms), how long checkForUpdate reuses the cached catalog before refreshing
     * it.
     */
    private static final long CATALOG_CACHE_MS = 6L * 60L * 60L * 1000L;
    private static final String UPDATE_PACKAGE = "pe.allerix.iptv";
    private static final String PLAY_PACKAGE = "com.android.vending";
    /**
     * parseReleases reads at most this many array positions.
     */
    private static final int RELEASE_LIMIT = 50;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;
    /**
     * Held weakly, so every UI step re-reads it and stops once it has been cleared.
     */
    public final WeakReference<Activity> activityRef;
    public final ActivityHolder host;
    public final SharedPreferences prefs;
    /**
     * One worker thread, so catalog refreshes and downloads run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(9));
    /**
     * checkRunning allows only one queued catalog refresh; downloading blocks new checks and a
     * second download.
     */
    public final AtomicBoolean checkRunning = new AtomicBoolean(false), downloading = new AtomicBoolean(false), verifying = new AtomicBoolean(false);
    /**
     * finished and resumed gate canShowUi; being volatile, their changes are visible to the
     * executor thread.
     */
    public volatile boolean finished;
    public volatile boolean resumed;
    public volatile HttpsURLConnection connection;
    public AlertDialog dialog;
    public ProgressDialog progressDialog;
    /**
     * The last accepted catalog, from the cache or a refresh; offerUpdate does nothing while it is
     * null.
     */
    public JSONObject catalog;
    /**
     * lastAttemptTime throttles Play queries; offerUpdate holds back a Play-only release when
     * minRetryVersion is 0 or a positive code below the release, and the initial -1 lets it
     * through.
     */
    public long lastAttemptTime, lastOfferTime, offeredVersionCode, minRetryVersion = -1L;
    /**
     * Set when a Play query starts; while it is set, offerUpdate defers Play-only releases.
     */
    public boolean checking;
    public StreamInfo pendingRelease;
    public final ah retryTask = new ah(this, 21);
    
    public UpdateChecker(MainActivity activity, ActivityHolder holder) { activityRef = new WeakReference<>(activity); appContext = activity.getApplicationContext(); host = holder; prefs = appContext.getSharedPreferences("safe_updates_v150", Context.MODE_PRIVATE);
        // A random seed is stored once per install, so buildDeviceProfile derives the same rollout
        // bucket on every call.
        if (!prefs.contains("rollout_seed")) prefs.edit().putString("rollout_seed", UUID.randomUUID().toString()).apply();
        // The cached catalog lets offerUpdate work before any network refresh; an unparsable cache
        // is ignored and leaves catalog null.
        try { String cached = prefs.getString("catalog", ""); if (!cached.isEmpty()) catalog = new JSONObject(cached); } catch (Exception ignored) {}
        // A pending code at or below the running version means the update was installed.
        long pending = prefs.getLong("pending_code", 0L);
        // Removing both pending keys keeps later starts from re-entering this branch.
        if (pending > 0L && INSTALLED_VERSION_CODE >= pending) { trackEvent(pending, "installed_confirmed", "ok"); prefs.edit().remove("pending_code").remove("pending_from").apply(); }
    }
    
    
    /**
     * Uses the APK content signers on API 28+ when signingInfo exists, else the legacy signatures,
     * and returns an empty string unless there is exactly one signer.
     */
    public static String signingSha256(PackageInfo info) throws NoSuchAlgorithmException {
        Signature[] signatures = Build.VERSION.SDK_INT >= 28 && info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : info.signatures;
        if (signatures == null || signatures.length != 1) return "";
        return toHex(MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray()));
    }
    
    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, e.g. byte -1 becomes
     * "ff", so a 32-byte digest yields 64 characters.
     */
    public static String toHex(byte[] value) { StringBuilder out = new StringBuilder(); for (byte b : value) out.append(String.format(Locale.ROOT, "%02x", b & 0xff)); return out.toString(); }
    
    /**
     * Any package lookup or hashing failure yields an empty string.
     */
    public static String ownCertificateSha256(Context context) { try { return signingSha256(context.getPackageManager().getPackageInfo(context.getPackageName(), Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES)); } catch (Exception ignored) { return ""; } }
    
    /**
     * Redirects are not followed, so a 3xx reply reaches the caller as its own status; timeouts
     * are 6 s to connect and 8 s to read, and a non-HTTPS address fails the cast.
     */
    public static HttpsURLConnection openConnection(String address) throws IOException { HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection(); connection.setConnectTimeout(6000); connection.setReadTimeout(8000); connection.setInstanceFollowRedirects(false); connection.setUseCaches(false); connection.setRequestProperty("User-Agent", "SampleTV/1.1.50 (Android)"); return connection; }
    
    /**
     * Reads in 4 KiB chunks and throws RESPONSE_SIZE before a chunk would pass the cap, e.g.
     * 260,000 bytes held plus 4,096 makes 264,096, which exceeds 262,144.
     */
    public static byte[] readBody(HttpsURLConnection connection) throws IOException { ByteArrayOutputStream out = new ByteArrayOutputStream(); try (InputStream input = connection.getInputStream()) { byte[] buffer = new byte[4096]; int read; while ((read = input.read(buffer)) != -1) { if (out.size() + read > MAX_CATALOG_BYTES) throw new IOException("RESPONSE_SIZE"); out.write(buffer, 0, read); } } return out.toByteArray(); }
    
    /**
     * Returns an empty list for a null root or a missing releases array, skips entries that are
     * not objects, and stops after RELEASE_LIMIT positions, skipped ones included.
     */
    public static ArrayList parseReleases(JSONObject root) {
        ArrayList list = new ArrayList(); JSONArray items = root == null ? null : root.optJSONArray("releases"); for (int i = 0; items != null && i < items.length() && i < RELEASE_LIMIT; i++) {
            JSONObject item = items.optJSONObject(i); if (item == null) continue;
            String channel = item.optString("channel"); item.optString("versionName");
            // Absent fields default to minSdk 24, rolloutPercent 0 and paused true; status counts
            // as public only when it is exactly "public".
            list.add(new StreamInfo(channel, item.optLong("versionCode"), item.optString("certificateSha256"), item.optString("download"), item.optString("sha256"), item.optLong("bytes"), item.optInt("minSdk", 24), item.optInt("rolloutPercent", 0), "public".equals(item.optString("status")), item.optBoolean("paused", true), item.optString("packageName")));
        }
        return list;
    }
    
    /**
     * Hashes in 32 KiB chunks and returns lowercase hex, the form verifyApk compares with the
     * catalog's sha256.
     */
    public static String sha256OfFile(File file) throws IOException, NoSuchAlgorithmException { MessageDigest digest = MessageDigest.getInstance("SHA-256"); try (InputStream input = new FileInputStream(file)) { byte[] buffer = new byte[32 * 1024]; int read; while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read); } return toHex(digest.digest()); }
    
    /**
     * Returns at once after finish or during a download; otherwise two independent parts run, a
     * throttled Play query and then a catalog refresh or cached offer.
     */
    public final void checkForUpdate(boolean manual) {
        if (finished || downloading.get()) return; long now = System.currentTimeMillis(); long lastCatalog = prefs.getLong("last_check", 0L); p8 beforePlayer = buildDeviceProfile(); 
        // The Play query needs the profile's d flag and no query in flight, plus a manual request,
        // a clock that went backwards, or more than 15 minutes (900,000 ms) since the last
        // attempt.
        if (beforePlayer.d && !checking && (manual || now < lastAttemptTime || now - lastAttemptTime > 15 * 60_000L)) {
            checking = true;
            lastAttemptTime = now;
            // Ask Google Play for the version it offers; -1 is reported when it cannot be asked.
            PlayVersionCallback callback = new PlayVersionCallback(this, manual);
            MainActivity main = host.activity;
            // With Play checks disabled, or if the query throws, the callback receives -1 directly
            // so the flow still continues.
            if (main.isPlayUpdateCheckDisabled()) {
                callback.accept(-1L);
            } else {
                try {
                    // The update manager is created lazily once, and the activity's update
                    // listener is registered at creation.
                    if (main.appUpdateManager == null) {
                        (main.appUpdateManager = UpdateManagers.create(main)).c(main.updateListener);
                    }
                    // The Play result reaches the callback through a ResultListener.
                    main.appUpdateManager.b().k(new ResultListener(callback, 27));
                } catch (Throwable failed) {
                    callback.accept(-1L);
                }
            }
        }
        // A failed language lookup falls back to "en"; a language other than the stored catalog
        // language forces a refresh, since fetchCatalog asks per language.
        String currentLang; try{currentLang=LanguageUtils.savedLanguage(appContext);}catch(Exception handled){currentLang="en";} boolean sameLanguage = currentLang.equals(prefs.getString("catalog_language", ""));
        // Refreshes when manual, on a language change, on a backwards clock, or when the cache is
        // at least 6 hours old; compareAndSet keeps a second refresh from queuing, and without a
        // refresh the cached catalog is offered.
        if (manual || !sameLanguage || now < lastCatalog || now - lastCatalog >= CATALOG_CACHE_MS) { if (checkRunning.compareAndSet(false,true)) executor.execute(new CatalogRefreshTask(this,manual, 0)); }
        else if (catalog!=null) offerUpdate(false);
    }
    
    
    /**
     * Refuses when the profile's d flag is set, no UI can be shown, or a download already runs;
     * the downloading flag is claimed first and released if the activity is gone, and the transfer
     * itself runs on the executor as UpdateRunnable with mode 1 behind a cancelable 0-100 progress
     * dialog.
     */
    public final void startDownload(StreamInfo release) {
        if (buildDeviceProfile().d || !canShowUi() || !downloading.compareAndSet(false,true)) return; verifying.set(false); Activity activity=activityRef.get(); if(activity==null){downloading.set(false);return;} progressDialog=new ProgressDialog(activity); progressDialog.setTitle(localized("Downloading verified update","Preuzimam provjerenu nadogradnju")); progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); progressDialog.setMax(100); progressDialog.setCancelable(true); progressDialog.setOnCancelListener(new CancelHandler(this,2)); progressDialog.show(); UpdateRunnable task=new UpdateRunnable(this,release,1); executor.execute(task);
    }
    
    /**
     * Codes below 1 are ignored; the key is built from state, code and result, and the report runs
     * on the shared background executor with pending_from as the source code, defaulting to
     * INSTALLED_VERSION_CODE.
     */
    public final void trackEvent(long code, String state, String result) {
        // Each event is reported once; the preference key marks it as sent.
        if (code<1L) return; String requestKey=Strings.join(new StringBuilder("event_").append(state).append("_").append(code),"_",result); if(prefs.getBoolean(requestKey,false)) return; long fromCode=prefs.getLong("pending_from",INSTALLED_VERSION_CODE); ExecutorHolder.background.execute(new EventReporter(this,state,fromCode,code,result,requestKey));
    }
    
    /**
     * Asks for the catalog in the saved language (URL-encoded, "en" on failure) and parses the
     * capped body as UTF-8; any status other than 200, a wrong schemaVersion or packageName, or a
     * missing releases array raises IOException, and finally disconnects in every case.
     */
    public final JSONObject fetchCatalog() throws IOException,JSONException{StringBuilder address=new StringBuilder("https://updates.example/api/player/updates/catalog.json?lang="); String currentLang; try{currentLang=LanguageUtils.savedLanguage(appContext);}catch(Exception handled){currentLang="en";} HttpsURLConnection connected=openConnection(address.append(URLEncoder.encode(currentLang,"UTF-8")).toString()); try{if(connected.getResponseCode()!=HttpURLConnection.HTTP_OK)throw new IOException("CATALOG_HTTP");byte[] body=readBody(connected);JSONObject root=new JSONObject(new String(body,StandardCharsets.UTF_8));if(root.optInt("schemaVersion")!=SCHEMA_VERSION||!UPDATE_PACKAGE.equals(root.optString("packageName")))throw new IOException("CATALOG_INVALID");if(root.optJSONArray("releases")==null)throw new IOException("CATALOG_RELEASES");return root;}finally{connected.disconnect();}}
    
    /**
     * Builds the profile from the own certificate hash, SDK level, rollout bucket and whether
     * Google Play installed the app, using the install source API on Android 11+; a lookup failure
     * counts as no installer. The bucket is the seed's hashCode with the sign bit cleared, modulo
     * 100, e.g. -7 becomes 2147483641 and then 41.
     */
    public final p8 buildDeviceProfile() {
        Context context=appContext; String installer=""; try{installer=Build.VERSION.SDK_INT>=Build.VERSION_CODES.R?context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName():context.getPackageManager().getInstallerPackageName(context.getPackageName());}catch(Exception ignored2){installer="";} String seed=prefs.getString("rollout_seed",""); int bucket=(seed.hashCode()&0x7fffffff)%100; return new p8(ownCertificateSha256(context),Build.VERSION.SDK_INT,bucket,PLAY_PACKAGE.equals(installer));
    }
    
    /**
     * Needs a usable activity and a catalog; a manual check explains every case without an offer
     * in a toast, while an automatic one stays silent.
     */
    public final void offerUpdate(boolean manual) {
        if (!canShowUi() || catalog == null) return; p8 profile = buildDeviceProfile(); Outcome decision = DurationUtils.selectUpdate(profile, parseReleases(catalog));
        // 4: a newer release is signed with another certificate; 2 and 3: a release to offer, 3 only once Google Play has it.
        if (decision.status == 4) { if (manual) showToast(localized("A newer release exists on another channel, but its certificate does not match this installation. Keep this app and use an update from the same source. Do not uninstall it to switch channels.", "Novija verzija postoji na drugom kanalu, ali njezin potpis nije kompatibilan s ovom instalacijom. Zadržite aplikaciju i ažurirajte je iz istog izvora. Nemojte je deinstalirati radi promjene kanala.")); return; }
        // Every status other than 2, 3 or 4 means there is nothing to offer.
        if (decision.status != 2 && decision.status != 3) { if (manual) showToast(localized("You have the latest publicly available version compatible with this installation.", "Imate najnoviju javno dostupnu verziju kompatibilnu s ovom instalacijom.")); return; }
        // A Play-only release waits while a query is in flight and is held back when
        // minRetryVersion is 0 or below the release code, e.g. 53,700 against a release of 53,800;
        // -1 lets it through.
        StreamInfo release = (StreamInfo) decision.value; if (decision.status == 3) { if (checking) return; if (minRetryVersion == 0L || minRetryVersion > 0L && minRetryVersion < release.addedAt) { if (manual) showToast(localized("Google Play has not made a newer compatible version available to this device yet.", "Google Play još ne nudi noviju kompatibilnu verziju ovom uređaju.")); return; } }
        // Automatic offers skip while the player plays or loads, within 24 hours of a "later" for
        // this version, or within 24 hours of offering it; a clock now earlier than a stored time
        // lifts that wait.
        if (!manual) { MediaSource current=host.activity.player; if(current!=null&&(current.isPlaying()||current.isLoading()))return; long later=prefs.getLong("later_"+release.addedAt,0L); long now=System.currentTimeMillis(); if(now>=later&&now-later<OFFER_REPEAT_MS)return; if(offeredVersionCode==release.addedAt&&now>=lastOfferTime&&now-lastOfferTime<OFFER_REPEAT_MS)return; }
        // The offer is the answer the update screen shows (also while its dialog is already up).
        ((MainActivity) activityRef.get()).showUpdateAnswer(CommonUtils.getUpdateDialogText(activityRef.get(), catalog.optJSONObject("translations"), "title"));
        // Only one dialog is kept; the previously focused view goes to the dismiss listener, and
        // the offered version and time are recorded for the repeat rule before the offer event is
        // sent.
        if (dialog != null && dialog.isShowing()) return; Activity activity = activityRef.get(); if (activity == null) return; View focus = activity.getCurrentFocus(); JSONObject translations=catalog==null?null:catalog.optJSONObject("translations"); dialog=new AlertDialog.Builder(activity).setTitle(CommonUtils.getUpdateDialogText(activity,translations,"title")).setMessage(CommonUtils.getUpdateDialogText(activity,translations,"body")).setNegativeButton(CommonUtils.getUpdateDialogText(activity,translations,"later"),new SourceDialogClick(2,this,release)).setPositiveButton(CommonUtils.getUpdateDialogText(activity,translations,"update"),new ActionClickListener(3,this,release,decision)).create(); dialog.setOnDismissListener(new DismissFocusRestorer(this,focus)); dialog.show();TextTranslator.applyDirectionTree(activity,dialog.getWindow().getDecorView()); offeredVersionCode=release.addedAt; lastOfferTime=System.currentTimeMillis(); trackEvent(release.addedAt,"update_offered","ok");
    }
    
    /**
     * Gives the Croatian text for saved languages starting with "hr" or "bs", and English
     * otherwise, also when the lookup fails.
     */
    public final String localized(String english,String croatian) { String language; try { language = LanguageUtils.savedLanguage(appContext); } catch (Exception ignored) { language = "en"; } return language.startsWith("hr") || language.startsWith("bs") ? croatian : english; }
    
    /**
     * Does nothing unless canShowUi holds; the message goes both to a long toast and to the
     * activity's update answer.
     */
    public final void showToast(String message) { if (canShowUi()) { Toast.makeText(appContext, message, Toast.LENGTH_LONG).show(); ((MainActivity) activityRef.get()).showUpdateAnswer(message); } }
    
    /**
     * True only while the checker is not finished and is resumed, and the activity is still
     * referenced, not finishing and not destroyed.
     */
    public final boolean canShowUi() { Activity activity=activityRef.get(); return !finished && resumed && activity != null && !activity.isFinishing() && !activity.isDestroyed(); }
    
    /**
     * Throws IOException naming the first failed check, in this order: exact size and SHA-256
     * against the catalog, then this app's package name, so the archive is parsed only after its
     * content matches.
     */
    public final void verifyApk(File file, StreamInfo release) throws IOException, NoSuchAlgorithmException {
        if (file.length() != release.sizeBytes || !sha256OfFile(file).equals(release.categoryLower)) throw new IOException("APK_HASH"); int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES; Context context=appContext; PackageInfo package_info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), flags);
        // The version must equal the release's addedAt and exceed INSTALLED_VERSION_CODE; API 28+
        // reads the long version code, older levels the int field.
        if (package_info == null || !context.getPackageName().equals(package_info.packageName)) throw new IOException("APK_PACKAGE"); long code = Build.VERSION.SDK_INT >= 28 ? package_info.getLongVersionCode() : package_info.versionCode; if (code != release.addedAt || code <= INSTALLED_VERSION_CODE) throw new IOException("APK_VERSION"); String signature = signingSha256(package_info);
        // The single signer must match both the catalog hash and the running app; a debuggable
        // build or a minSdkVersion above the device fails, and a missing applicationInfo skips
        // that last check.
        if (!signature.equals(release.titleLower) || !signature.equals(ownCertificateSha256(context))) throw new IOException("APK_CERTIFICATE"); ApplicationInfo info = package_info.applicationInfo; if (info != null && (((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) || info.minSdkVersion > Build.VERSION.SDK_INT)) throw new IOException("APK_PLATFORM");
    }
}
