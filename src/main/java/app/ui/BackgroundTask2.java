/*
 * Runs one of twenty-nine activity jobs, plus a default job, chosen by an integer in a single
 * switch. The jobs cover station-list downloads, storage migrations, license refresh, debounced
 * metadata saves and loads, memory sampling, backup cleanup and small UI updates. Several jobs
 * hand off to others by building new instances with another kind. Case 5 posts case 24 to the UI
 * thread, cases 18 and 21 send cases 7 and 3 to the shared executor, and case 16 schedules case
 * 27. Jobs coordinate with the activity through its flags and locks, such as the metadata save
 * flags, the memory sample flag and the shared metadata lock. Almost every job swallows its own
 * errors rather than letting them reach the caller.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.AtomicFile;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.background.net.BackupManager;
import app.executor.ExecutorHolder;
import license.LicenseClient;
import pe.allerix.iptv.MainActivity;
import app.tasks2.DispatchRunnable;

/** Runs one of the activity's background or UI-thread jobs, selected by {@code kind}. */
public final class BackgroundTask2 implements Runnable {

    /**
     * Activity that every job reads from and writes to; all state a job changes lives here rather
     * than in this object.
     */
    public final MainActivity activity;

    /**
     * Selects the switch branch; values 0 to 28 have their own case and any other value runs the
     * default EPG job.
     */
    public final int kind;

    public BackgroundTask2(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Which thread runs a case depends entirely on how the caller dispatched this object; the
        // switch itself does no thread switching except where a case posts or submits another
        // instance.
        int i = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i) {
            // Downloads stations for seven country codes, keeps one entry per stream URL and
            // caches the merged list as a JSON file.
            case 0:
                try {
                    String baseUrl = mainActivity.getRadioApiBase();
                    String[] countryCodes = {"BA", "HR", "RS", "SI", "ME", "MK", "XK"};
                    JSONArray stations = new JSONArray();
                    // Deduplication spans all countries, so the first country queried wins: a
                    // stream listed under both BA and HR is kept only with its BA entry, because
                    // BA comes first in the array.
                    HashSet seenUrls = new HashSet();
                    for (int index = 0; index < 7; index++) {
                        String countryCode = countryCodes[index];
                        // Each country has its own try block, so a timeout, HTTP error or bad JSON
                        // for one code only drops that country and the loop moves on.
                        try {
                            StringBuilder sb = new StringBuilder();
                            sb.append(baseUrl);
                            // Asks for working stations only, sorted by votes in descending order,
                            // with at most 500 per country.
                            sb.append("/json/stations/search?hidebroken=true&order=votes&reverse=true&limit=500&countrycode=");
                            sb.append(countryCode);
                            HttpURLConnection httpURLConnection = (HttpURLConnection) mainActivity.openConnection(sb.toString());
                            // Timeouts are in milliseconds: 6.5 seconds to connect and 10 seconds
                            // between reads.
                            httpURLConnection.setConnectTimeout(6500);
                            httpURLConnection.setReadTimeout(10000);
                            httpURLConnection.setRequestProperty("User-Agent", "ExampleTvPlayer/4.0.64");
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8));
                            StringBuilder body = new StringBuilder();
                            try {
                                // Lines are joined without separators, which JSON tolerates. The
                                // size check runs before appending, so the cap is soft: at
                                // 2,499,999 chars one more full line is still added before the
                                // loop stops.
                                while (true) {
                                    String readLine = bufferedReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    } else if (body.length() >= 2500000) {
                                        break;
                                    } else {
                                        body.append(readLine);
                                    }
                                }
                            } finally {
                                // The nested finally makes sure disconnect still runs when closing
                                // the reader throws.
                                try {
                                    bufferedReader.close();
                                } finally {
                                    httpURLConnection.disconnect();
                                }
                            }
                            // The response must be a top-level JSON array; anything else throws
                            // and is caught per country.
                            JSONArray results = new JSONArray(body.toString());
                            for (int j = 0; j < results.length(); j++) {
                                JSONObject station = results.optJSONObject(j);
                                if (station != null) {
                                    // Prefers the resolved stream URL and falls back to the raw
                                    // one; a station with both empty is skipped.
                                    String streamUrl = station.optString("url_resolved", "");
                                    if (streamUrl.isEmpty()) streamUrl = station.optString("url", "");
                                    // The add call returns false for a URL already seen, so
                                    // duplicates are dropped without building an entry.
                                    if (!streamUrl.isEmpty() && seenUrls.add(streamUrl)) {
                                        JSONObject stationEntry = new JSONObject();
                                        stationEntry.put("name", station.optString("name", "Radio"));
                                        stationEntry.put("url", streamUrl);
                                        stationEntry.put("country", station.optString("country", ""));
                                        // If the station has no country code, the code that was
                                        // queried is stored instead.
                                        stationEntry.put("countrycode", station.optString("countrycode", countryCode));
                                        stationEntry.put("tags", station.optString("tags", ""));
                                        stationEntry.put("codec", station.optString("codec", ""));
                                        stationEntry.put("bitrate", station.optInt("bitrate", 0));
                                        stationEntry.put("favicon", station.optString("favicon", ""));
                                        stations.put(stationEntry);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A run where every country failed writes nothing, so the previous cache file
                    // and its refresh timestamp stay as they were.
                    if (stations.length() > 0) {
                        File file = new File(mainActivity.getFilesDir(), "radio_exyu_v4063.json");
                        File partFile = new File(mainActivity.getFilesDir(), "radio_exyu_v4063.json.part");
                        // Writing to a separate .part file and renaming it afterwards keeps
                        // readers of the cache from seeing a half-written file.
                        FileOutputStream fileOutputStream = new FileOutputStream(partFile, false);
                        try {
                            fileOutputStream.write(stations.toString().getBytes(StandardCharsets.UTF_8));
                            fileOutputStream.close();
                        } catch (Throwable writeError) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                            throw writeError;
                        }
                        // The refresh timestamp is recorded only when the rename succeeds;
                        // otherwise the temporary file is removed and the next run starts over.
                        if (partFile.renameTo(file)) {
                            ((EncryptingEditor) mainActivity.prefs.edit()).putLong("radio_exyu_refresh_v4063", System.currentTimeMillis()).apply();
                        } else {
                            partFile.delete();
                        }
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 1:
                mainActivity.refreshCurrentScreen();
                return;
            // Runtime exceptions pass through unchanged. Any other exception becomes a
            // CancellationException with no cause attached, so callers only ever see those two
            // kinds.
            case 2:
                try {
                    mainActivity.prepareCatalogue();
                    mainActivity.loadCatalogue();
                    return;
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                    throw new CancellationException("Catalogue owner ended");
                }
            // Runs only while the activity is alive. It stops the voice assistant, removes five
            // stored voice-related keys in one edit, then refreshes the voice settings.
            case 3:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    try {
                        try {
                            // This has its own try, so a failure to stop still lets the stored
                            // keys be removed.
                            mainActivity.stopVoiceAssistant(true);
                        } catch (Throwable ignored) {
                        }
                        EncryptedPreferences encryptedPreferences = mainActivity.prefs;
                        // Stored preferences may not exist yet; in that case only the refresh
                        // below runs.
                        if (encryptedPreferences != null) {
                            ((EncryptingEditor) encryptedPreferences.edit()).remove("deepgram_api_key_v3217").remove("elena_gemini_api_key_v3220").remove("elena_voice_api_key_v3218").remove("elena_voice_id_v3218").remove("elena_voice_engine_v3218").apply();
                        }
                    } catch (Throwable ignored) {
                    }
                    // The refresh runs even when the stop or the key removal failed.
                    try {
                        mainActivity.refreshVoiceSettings();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            // Lowers the thread to priority 1 (the lowest) and waits 220 ms before the task. It
            // then clears the running flag whatever the outcome, so the task can be scheduled
            // again.
            case 4:
                AtomicBoolean taskRunning = mainActivity.lowPriorityTaskRunning;
                try {
                    Thread.currentThread().setPriority(1);
                    Thread.sleep(220L);
                    mainActivity.runLowPriorityTask();
                } catch (Throwable ignored) {
                }
                // The catch above swallows everything, so this line is always reached after the
                // task.
                taskRunning.set(false);
                return;
            // Moves case 24 onto the UI thread, because it changes view-related license state.
            case 5:
                mainActivity.runOnUiThread(new BackgroundTask2(mainActivity, 24));
                return;
            case 6:
                try {
                    // Rebinds the player to its container only while fullscreen with a player
                    // attached; focus is requested first.
                    if (mainActivity.isFullscreen && mainActivity.playerAttached) {
                        mainActivity.playerView.requestFocus();
                        mainActivity.bindPlayerView(mainActivity.player, mainActivity.playerContainer);
                        System.identityHashCode(mainActivity.player);
                        System.identityHashCode(mainActivity.currentMedia);
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 7:
                // Migrations run only while the activity is alive. Each one is guarded by its own
                // preference flag, so a finished step is skipped on later runs.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    // Each migration step runs on its own; a failing step leaves its flag unset and the next one still runs.
                    try {
                        // The repaired flag is set only once shared storage reports ready. Until
                        // then the repair repeats on every run of this case.
                        if (!mainActivity.prefs.prefs.getBoolean("local_shared_metadata_repaired_v4118", false)) {
                            mainActivity.repairSharedMetadata();
                            if (mainActivity.isSharedStorageReady()) {
                                ((EncryptingEditor) mainActivity.prefs.edit()).putBoolean("local_shared_metadata_repaired_v4118", true).apply();
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        // Copies cached logos from the legacy per-app folder into shared storage,
                        // then clears leftover database and EPG files.
                        if (!mainActivity.prefs.prefs.getBoolean("global_shared_storage_migrated_v4109", false)) {
                            File legacyLogoDir = new File(mainActivity.getFilesDir(), "channel_logos_v4045");
                            LinkedHashMap<String, String> logoUrls = new LinkedHashMap<>();
                            // Copies the URL map while holding the cache lock, so the slow file
                            // copies below run without blocking other users of the lock.
                            synchronized (mainActivity.logoCacheLock) {
                                logoUrls.putAll(mainActivity.getLogoUrls());
                            }
                            for (Map.Entry<String, String> entry : logoUrls.entrySet()) {
                                if (entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null && !entry.getValue().isEmpty()) {
                                    File sharedLogo = mainActivity.getSharedLogoFile(entry.getKey());
                                    // Only missing or empty shared logos are filled, so existing
                                    // shared files are never overwritten.
                                    if (!sharedLogo.exists() || sharedLogo.length() <= 0) {
                                        // The legacy file is named after the hash of the logo URL
                                        // plus an .img suffix.
                                        File legacyLogo = new File(legacyLogoDir, MainActivity.hashFileName(entry.getValue()) + ".img");
                                        if (legacyLogo.exists()) {
                                            long length = legacyLogo.length();
                                            if (length > 0) {
                                                try {
                                                    // Copies in 8192-byte chunks. A failure on one logo
                                                    // is swallowed by the inner catch and the loop
                                                    // continues with the next entry.
                                                    FileInputStream fileInputStream = new FileInputStream(legacyLogo);
                                                    try {
                                                        FileOutputStream fileOutputStream2 = new FileOutputStream(sharedLogo);
                                                        try {
                                                            byte[] buffer = new byte[8192];
                                                            while (true) {
                                                                int read = fileInputStream.read(buffer);
                                                                // read returns -1 at end of stream; a zero-length
                                                                // read also ends the copy here.
                                                                if (read <= 0) {
                                                                    break;
                                                                }
                                                                fileOutputStream2.write(buffer, 0, read);
                                                            }
                                                            fileOutputStream2.close();
                                                            fileInputStream.close();
                                                        } catch (Throwable copyError) {
                                                            try {
                                                                fileOutputStream2.close();
                                                            } catch (Throwable closeError) {
                                                                copyError.addSuppressed(closeError);
                                                            }
                                                            throw copyError;
                                                        }
                                                    } catch (Throwable openError) {
                                                        try {
                                                            fileInputStream.close();
                                                        } catch (Throwable closeError) {
                                                            openError.addSuppressed(closeError);
                                                        }
                                                        throw openError;
                                                    }
                                                } catch (Throwable ignored) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            try {
                                // Trims the legacy folder to 16777216 bytes (16 × 1024 × 1024,
                                // which is 16 MiB); a failure here does not stop the step.
                                BackupManager.trimDirectory(legacyLogoDir, 16777216L);
                            } catch (Throwable ignored) {
                            }
                            // Files starting with server_ are deleted only when shared storage is
                            // ready. Journal files ending in .db-journal are deleted in every
                            // case.
                            boolean storageReady = mainActivity.isSharedStorageReady();
                            File[] listFiles = mainActivity.getDatabaseDir().listFiles();
                            if (listFiles != null) {
                                for (File dbFile : listFiles) {
                                    String name = dbFile.getName();
                                    if ((storageReady && name.startsWith("server_")) || name.endsWith(".db-journal")) {
                                        dbFile.delete();
                                    }
                                }
                            }
                            // Removes the old EPG cache and its temp file. Each delete has its own
                            // guard, so the migrated flag below is still written.
                            try {
                                try {
                                    new File(mainActivity.getFilesDir(), "global_epg_v4017.bin.gz").delete();
                                } catch (Throwable ignored) {
                                }
                                new File(mainActivity.getFilesDir(), "global_epg_v4017.bin.gz.tmp").delete();
                            } catch (Throwable ignored) {
                            }
                            ((EncryptingEditor) mainActivity.prefs.edit()).putBoolean("global_shared_storage_migrated_v4109", true).apply();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        // Deletes the legacy logo folder entirely. This step must come after the
                        // copy step, because that step reads logos from this same folder.
                        if (!mainActivity.prefs.prefs.getBoolean("shared_media_storage_migrated_v4110", false)) {
                            MainActivity.deleteRecursively(new File(mainActivity.getFilesDir(), "channel_logos_v4045"));
                            try {
                                new File(mainActivity.getFilesDir(), "shared_media_metadata_v4110.json.part").delete();
                            } catch (Throwable ignored) {
                            }
                            ((EncryptingEditor) mainActivity.prefs.edit()).putBoolean("shared_media_storage_migrated_v4110", true).apply();
                        }
                    } catch (Throwable ignored) {
                    }
                    try {
                        // For each saved source profile, the stored portal API of a mac-type
                        // profile is saved again, and the profile's metadata is merged into shared
                        // metadata.
                        if (!mainActivity.prefs.prefs.getBoolean("persistent_profiles_global_metadata_migrated_v4112", false)) {
                            JSONArray profiles = mainActivity.loadSavedSources();
                            for (int p = 0; p < profiles.length(); p++) {
                                JSONObject profile = profiles.optJSONObject(p);
                                if (profile != null) {
                                    String profileId = profile.optString("id", "");
                                    if ("mac".equals(profile.optString("type", ""))) {
                                        String workingApi = profile.optString("mac_working_api", "");
                                        // A profile without a working API value is left alone; its
                                        // metadata is still merged below.
                                        if (!workingApi.isEmpty()) {
                                            mainActivity.saveMacPortalApi(profileId, profile.optString("mac_portal", ""), profile.optString("mac_address", ""), workingApi);
                                        }
                                    }
                                    try {
                                        // Metadata failures are caught per profile, so one bad
                                        // profile does not stop the others or keep the flag from
                                        // being set.
                                        ArrayList profileMetadata = mainActivity.loadProfileMetadata(profileId);
                                        if (!profileMetadata.isEmpty()) {
                                            mainActivity.mergeSharedMetadata(profileMetadata);
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                            ((EncryptingEditor) mainActivity.prefs.edit()).putBoolean("persistent_profiles_global_metadata_migrated_v4112", true).apply();
                        }
                    } catch (Throwable ignored) {
                    }
                    // These two calls run after every step regardless of each step's outcome, but
                    // only while the activity is alive.
                    mainActivity.finishStorageMigration();
                    mainActivity.startMetadataSync();
                }
                return;
            case 8:
                mainActivity.showToast("Kopija nije ažurirana • ponovo odaberite dostupnu datoteku");
                return;
            case 9:
                mainActivity.applyPendingUiUpdate();
                return;
            case 10:
                // Static entry point that receives the activity explicitly.
                MainActivity.runDeferredStartup(mainActivity);
                return;
            case 11:
                // The startupReported flag makes this case run once. Later runs return at once, as
                // they do while finishing or destroyed.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed() || mainActivity.startupReported) {
                    return;
                }
                mainActivity.startupReported = true;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                mainActivity.buildDeviceInfo();
                String packageName = mainActivity.getPackageName();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Removing before posting keeps at most one copy of the startup runnable queued on
                // the handler.
                mainActivity.handler.removeCallbacks(mainActivity.startupRunnable);
                mainActivity.handler.post(mainActivity.startupRunnable);
                return;
            case 12:
                // Attaches a global focus-change listener to the window's decor view; any failure
                // is swallowed.
                if (!mainActivity.isDestroyed()) {
                    try {
                        View decorView = mainActivity.getWindow().getDecorView();
                        decorView.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusChangeListener(mainActivity, decorView));
                        return;
                    } catch (Throwable error) {
                        try {
                            error.getMessage();
                            return;
                        } catch (Throwable ignored) {
                            return;
                        }
                    }
                }
                return;
            case 13:
                // Samples memory. Total PSS is reported in kilobytes, and integer division by 1024
                // gives megabytes, so 153,600 KB is stored as 150.
                try {
                    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(memoryInfo);
                    ActivityManager.MemoryInfo systemMemoryInfo = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        activityManager.getMemoryInfo(systemMemoryInfo);
                    }
                    mainActivity.memoryPssMb = memoryInfo.getTotalPss() / 1024;
                    mainActivity.graphicsMemoryMb = MainActivity.readMemoryStat(memoryInfo, "summary.graphics") / 1024;
                    MainActivity.readMemoryStat(memoryInfo, "summary.private-other");
                    // The sample time uses elapsedRealtime, which is monotonic, so age checks
                    // against it are unaffected by wall-clock changes.
                    mainActivity.memorySampleTime = SystemClock.elapsedRealtime();
                } catch (Throwable ignored) {
                }
                // Cleared outside the try, so a failed sample still lets the next sample be
                // scheduled.
                mainActivity.memorySampleRunning = false;
                return;
            case 14:
                // Clears the status hint and hides it, doing nothing when the view has not been
                // created.
                try {
                    TextView textView = mainActivity.statusHintView;
                    if (textView != null) {
                        textView.setText("");
                        // Gone, not just blank, so the hint also stops taking layout space.
                        mainActivity.statusHintView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 15:
                // Builds a license client and case 5 as the follow-up job.
                if (!mainActivity.isDestroyed()) {
                    LicenseClient licenseClient = new LicenseClient(mainActivity);
                    BackgroundTask2 afterRefresh = new BackgroundTask2(mainActivity, 5);
                    // With licensing disabled, case 5 runs directly on the current thread, and
                    // that case then posts case 24 to the UI thread.
                    if (!((EncryptedPreferences) licenseClient.secondary).prefs.getBoolean("license_enabled_v100", false)) {
                        afterRefresh.run();
                        return;
                    }
                    // With licensing enabled, the refresh runs on a new thread named
                    // license-refresh, with the client and the follow-up job passed to the
                    // dispatch runnable.
                    DispatchRunnable runnable = new DispatchRunnable(21, licenseClient, afterRefresh);
                    Thread thread = new Thread(runnable, "license-refresh");
                    thread.start();
                    return;
                }
                return;
            case 16:
                // Shows the toast, then after a 1200 ms delay on the main looper, case 27 closes
                // the app and ends the process.
                mainActivity.showToast("Kopija provjerena • ponovo otvorite aplikaciju za vraćanje");
                new Handler(Looper.getMainLooper()).postDelayed(new BackgroundTask2(mainActivity, 27), 1200L);
                return;
            case 17:
                mainActivity.licenseCheckRunning = false;
                return;
            case 18:
                // Sends the migration job to the shared executor, keeping its file work off the
                // calling thread.
                ExecutorHolder.executor.execute(new BackgroundTask2(mainActivity, 7));
                return;
            case 19:
                // Restores the last live channel list from saved preferences; when no group was
                // saved, the fixed default group name is used.
                try {
                    String source = mainActivity.prefs.getString("last_live_source", "");
                    String group = mainActivity.prefs.getString("last_live_group", "Ostalo");
                    ArrayList channels = mainActivity.loadLiveChannels(source, group);
                    // An empty channel list leaves the current live state untouched.
                    if (channels.isEmpty()) {
                        return;
                    }
                    mainActivity.currentLiveGroup = group;
                    // The activity keeps its own copy of the list, while the original list goes to
                    // the UI-thread task.
                    mainActivity.currentLiveChannels = new ArrayList(channels);
                    mainActivity.currentLiveSource = source;
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, source, channels, group));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 20:
                // Debounced save loop. It waits 300 ms, snapshots shared metadata, writes it
                // atomically, and repeats only if another save was requested during that pass.
                AtomicBoolean saveRequested = mainActivity.metadataSaveRequested;
                try {
                    while (true) {
                        try {
                            Thread.sleep(300L);
                        } catch (InterruptedException ignored) {
                            // Restores the interrupt status before leaving; the finally block
                            // below still runs.
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // The request flag is cleared before taking the snapshot, so a request
                        // that arrives during the write is seen by the check below and causes
                        // another pass.
                        saveRequested.set(false);
                        JSONObject snapshot = new JSONObject();
                        // The copy is made under the metadata lock, so the write below works on a
                        // stable snapshot without holding the lock.
                        synchronized (mainActivity.sharedMetadataLock) {
                            JSONObject current = mainActivity.sharedMetadata;
                            // Without metadata there is nothing to save; the finally block still
                            // clears the running flag.
                            if (current == null) {
                                return;
                            }
                            Iterator keys = current.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                try {
                                    snapshot.put(key, mainActivity.sharedMetadata.opt(key));
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                        // AtomicFile writes to a new file and swaps it in on finishWrite, so a
                        // crash mid-write leaves the previous file readable.
                        AtomicFile atomicFile = new AtomicFile(new File(mainActivity.getFilesDir(), "shared_media_metadata_v4110.json"));
                        FileOutputStream fileOutputStream = null;
                        try {
                            byte[] bytes = snapshot.toString().getBytes(StandardCharsets.UTF_8);
                            fileOutputStream = atomicFile.startWrite();
                            fileOutputStream.write(bytes);
                            atomicFile.finishWrite(fileOutputStream);
                        } catch (Exception ignored) {
                            if (fileOutputStream != null) {
                                // failWrite drops the partial output and keeps the earlier file.
                                atomicFile.failWrite(fileOutputStream);
                            }
                        }
                        // Write again only when another save was requested meanwhile.
                        if (!saveRequested.get() || Thread.currentThread().isInterrupted()) {
                            return;
                        }
                    }
                } finally {
                    // Clearing the running flag and then checking for requests again covers a
                    // request that arrived after the loop's last check but before this point,
                    // which would otherwise never be saved.
                    mainActivity.metadataSaveRunning.set(false);
                    if (mainActivity.metadataSaveRequested.get() && !mainActivity.isDestroyed()) {
                        mainActivity.scheduleMetadataSave();
                    }
                }
            case 21:
                // Sends the voice-settings reset (case 3) to the shared executor.
                ExecutorHolder.executor.execute(new BackgroundTask2(mainActivity, 3));
                return;
            case 22:
                mainActivity.initialLayoutDone = true;
                return;
            case 23:
                mainActivity.runScheduledRefresh();
                return;
            case 24:
                // Clears the license-check flag before applying the license state on the UI
                // thread.
                mainActivity.licenseCheckRunning = false;
                mainActivity.applyLicenseState();
                return;
            case 25:
                if (!mainActivity.isDestroyed()) {
                    mainActivity.showToast("Provjera lista završena. Status je prikazan uz svaku listu.");
                    return;
                }
                return;
            case 26:
                // Loads saved metadata from disk and merges it into memory. Any read or parse
                // failure leaves the loaded object empty, so nothing is merged.
                JSONObject loaded = new JSONObject();
                File metadataFile = new File(mainActivity.getFilesDir(), "shared_media_metadata_v4110.json");
                if (metadataFile.isFile()) {
                    try {
                        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(metadataFile), StandardCharsets.UTF_8);
                        try {
                            StringBuilder content = new StringBuilder();
                            char[] chunk = new char[8192];
                            while (true) {
                                int read = inputStreamReader.read(chunk);
                                if (read == -1) {
                                    break;
                                } else if (content.length() + read > 12000000) {
                                    throw new IOException("Metadata too large");
                                } else {
                                    content.append(chunk, 0, read);
                                }
                            }
                            loaded = new JSONObject(content.toString());
                            inputStreamReader.close();
                        } catch (Throwable readError) {
                            try {
                                inputStreamReader.close();
                            } catch (Throwable closeError) {
                                readError.addSuppressed(closeError);
                            }
                            throw readError;
                        }
                    } catch (Exception ignored) {
                    }
                }
                Iterator<String> metadataKeys = loaded.keys();
                while (metadataKeys.hasNext()) {
                    String next = metadataKeys.next();
                    JSONObject item = loaded.optJSONObject(next);
                    if (item != null) {
                        // The lock is taken per key, so other threads can change the metadata
                        // between entries.
                        synchronized (mainActivity.sharedMetadataLock) {
                            // Only keys missing from memory are added, so entries already in
                            // memory win over the file. Values that are not JSON objects are
                            // skipped.
                            if (!mainActivity.sharedMetadata.has(next)) {
                                try {
                                    mainActivity.sharedMetadata.put(next, item);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    }
                }
                return;
            case 27:
                // Closes every activity in the task, then ends the whole process.
                mainActivity.finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            case 28:
                // Deletes old backups under the saved backup tree and then the single saved backup
                // document. Either step is skipped when its stored value is empty.
                try {
                    String backupTree = mainActivity.prefs.getString("external_backup_tree_v4150", "");
                    if (!backupTree.isEmpty()) {
                        BackupManager.deleteOldBackups(mainActivity, Uri.parse(backupTree));
                    }
                    String backupUri = mainActivity.prefs.getString("external_backup_uri_v4071", "");
                    // deleteDocument returning false is turned into an exception, so a document
                    // that failed to delete takes the failure branch.
                    if (!backupUri.isEmpty() && !DocumentsContract.deleteDocument(mainActivity.getContentResolver(), Uri.parse(backupUri))) {
                        throw new IOException("Vanjska kopija nije obrisana");
                    }
                    // The success branch leaves the backup flags alone and only posts the first UI
                    // action.
                    mainActivity.runOnUiThread(new ActionTask(mainActivity, 0));
                    return;
                } catch (Exception ignored) {
                    // The failure branch turns external backup off and clears the running flag
                    // before posting the second UI action.
                    mainActivity.externalBackupEnabled = false;
                    mainActivity.backupOperationRunning.set(false);
                    mainActivity.runOnUiThread(new ActionTask(mainActivity, 1));
                    return;
                }
            default:
                try {
                    // Starts the EPG load after the first frame, only when not fullscreen and the
                    // live channel list is attached and showing.
                    if (!mainActivity.isFullscreen) {
                        View view = mainActivity.liveChannelsView;
                        if (view != null && view.isAttachedToWindow() && "live_channels".equals(mainActivity.currentScreen)) {
                            String epgSource = mainActivity.getEpgSourceUrl();
                            ArrayList epgChannels = MainActivity.collectEpgChannels(mainActivity.liveChannelList);
                            // compareAndSet lets only the first caller that sees the flag false
                            // start the thread. Later runs do nothing until the flag is reset
                            // elsewhere.
                            if (!epgChannels.isEmpty() && mainActivity.epgAfterFirstFrameStarted.compareAndSet(false, true)) {
                                new Thread(new SearchTask2(mainActivity, epgChannels, epgSource, 3), "TV-EPG-after-first-frame-4135").start();
                            }
                        }
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }
}
