/*
 * Builds, verifies and restores app backups as ZIP archives that carry a SHA-256 manifest, imports
 * and exports settings and server lists as JSON, and holds static helpers for network responses
 * and image caching. createBackup copies settings and the cacheNames entries into a private work
 * directory, zips them with writeBackupZip, proves the archive by extracting it with
 * extractBackupStream, and then writes it into one of two alternating document files in a
 * user-chosen tree. stageRestore validates an archive into a pending directory, and
 * restorePendingBackup later keeps a copy of the current data, swaps in the staged files and
 * settings, and then removes its marker directories. cacheNames and isBackupPath decide which
 * paths may enter or leave an archive, and writing, copying and extraction all share them. The
 * remaining helpers decode HTTP text bodies, classify block messages, parse retry delays,
 * canonicalize JSON, and download and downsample artwork.
 */
package app.background.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

import app.ui.EncryptingEditor;
import app.ui.EncryptedPreferences;

/**
 * Every member is static, and being abstract the class cannot be instantiated directly.
 */
public abstract class BackupManager {

    /**
     * Upper bound in pixels for the longer side of a bitmap after decodeSampledBitmap's
     * power-of-two sampling; volatile, so a value set on one thread is seen by later decodes on
     * any other.
     */
    public static volatile int maxBitmapDimension = 512;

    /**
     * Time in milliseconds of the last trimDirectory pass; one value serves every directory and is
     * read and written only inside that synchronized method.
     */
    public static long lastPruneTime = 0L;

    /**
     * Deletes the oldest regular files by modification time until the direct files of dir total at
     * most maxSizeBytes. Subdirectories are neither counted nor entered, and ".part" files count
     * toward the total but are never deleted, so the total may stay above the limit. Example:
     * files of 3, 2 and 1 MB, oldest first, with a 4 MB limit: the total is 6, deleting the 3 MB
     * file gives 3, and the loop stops.
     */
    public static synchronized void trimDirectory(File dir, long maxSizeBytes) {
        long now = System.currentTimeMillis();
        // Any call within 5000 ms of the previous run returns at once, even for a different
        // directory, because the timestamp is shared.
        if (now - lastPruneTime < 5000L) return;
        lastPruneTime = now;
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read.
        if (files == null) return;
        // Sorting ascending by lastModified puts the oldest file first, so it is the first one
        // removed.
        java.util.Arrays.sort(files, java.util.Comparator.comparingLong(File::lastModified));
        long current = 0;
        for (File f : files) if (f.isFile()) current += f.length();
        for (File f : files) {
            if (current <= maxSizeBytes) break;
            // The length is subtracted only after a successful delete, so a file that cannot be
            // removed still counts toward the total.
            if (f.isFile() && !f.getName().endsWith(".part")) { long len = f.length(); if (f.delete()) current -= len; }
        }
    }

    private static final String BACKUP_MAGIC = "ALLERIX-BACKUP-2\n";

    /**
     * Maximum number of data entries in an archive; extraction allows one more entry for the
     * manifest.
     */
    private static final int MAX_BACKUP_FILES = 100000;
    /**
     * Per-file cap of 128 MiB, applied both when writing and when extracting.
     */
    private static final long MAX_BACKUP_FILE_BYTES = 128L * 1024L * 1024L;
    /**
     * Cap of 512 MiB on all data bytes; extraction raises its own total by the manifest allowance.
     */
    private static final long MAX_BACKUP_TOTAL_BYTES = 512L * 1024L * 1024L;
    /**
     * Cap of 16 MiB on the manifest entry during extraction.
     */
    private static final long MAX_BACKUP_MANIFEST_BYTES = 16L * 1024L * 1024L;

    /**
     * Format tag and version of a settings document; readSettingsBackup requires both to match
     * exactly, and readServerList also accepts this format.
     */
    private static final String SETTINGS_BACKUP_FORMAT = "allerix-settings";
    private static final int SETTINGS_BACKUP_VERSION = 1;

    /**
     * Format tag and version of a server-list document, checked by readServerList and
     * readVerifiedProfilePreferences.
     */
    private static final String SERVER_BACKUP_FORMAT = "allerix-servers";
    private static final int SERVER_BACKUP_VERSION = 1;
    /**
     * An 8 MiB cap shared by settings and server-list JSON, enforced before writing and while
     * reading.
     */
    private static final int MAX_SETTINGS_BACKUP_BYTES = 8 * 1024 * 1024;

    /**
     * Names under the app files directory that a backup covers; each may be a file or a directory.
     * isBackupPath admits "files/<name>" and paths beneath it, and restorePendingBackup deletes
     * each of these even when the archive lacks it.
     */
    public static final String[] cacheNames = {
        "playlist_cache",
        "server_profiles",
        "startup_live_group",
        "vod_category_cache",
        "series_episode_cache",
        "epg_db",
        "shared_live_logos_v4109",
        "channel_logos_v4045",
        "vod_artwork_v4110",
        "shared_live_logos_v4108.json",
        "shared_media_metadata_v4110.json",
        "radio_exyu_v4063.json"
    };
    /**
     * Holds a validated archive awaiting restorePendingBackup; its existence alone marks a restore
     * as pending.
     */
    private static final String PENDING_RESTORE_DIR = "gg-restore-pending";
    /**
     * Copy of the data as it was before the restore was applied.
     */
    private static final String RESTORE_OLD_DIR = "gg-restore-old";
    /**
     * Scratch location for that copy, renamed into the old directory only once complete, so the
     * old directory exists only in a whole state.
     */
    private static final String RESTORE_OLD_BUILDING_DIR = "gg-restore-old-building";
    /**
     * The pending directory is renamed here to commit a restore before it is deleted.
     */
    private static final String RESTORE_COMPLETED_DIR = "gg-restore-completed";

    /**
     * The order of steps is a build, a local check, an upload and a remote check, and only after
     * all four succeed is the slot recorded. Any failure throws without touching the slot
     * preference, and the work directory is removed in every case.
     */
    public static void createBackup(Context context, EncryptedPreferences prefs, Uri tree, Object dbLock) throws IOException, JSONException {
        File workDir = new File(context.getNoBackupFilesDir(), "gg-backup-job");
        // mkdirs reports failure for a directory that already exists, and extraction refuses an
        // existing target, so leftovers from an interrupted run are cleared first.
        deleteRecursively(workDir);
        File snapshot = new File(workDir, "snapshot");
        if (!snapshot.mkdirs()) throw new IOException("Cannot prepare backup");
        try {
            // settings.json is written through the ContentResolver using a file Uri, the same path
            // exportSettings uses for a user-chosen target.
            exportSettings(context, prefs, Uri.fromFile(new File(snapshot, "settings.json")));
            for (String name : cacheNames) {
                File source = new File(context.getFilesDir(), name);
                if (!source.exists()) continue;
                File destination = new File(snapshot, "files/" + name);
                // Only epg_db is copied while holding dbLock, so other code synchronizing on the
                // same lock cannot touch the database during the copy.
                if (name.equals("epg_db")) synchronized (dbLock) { copyAppData(context.getFilesDir(), source, destination); }
                else copyAppData(context.getFilesDir(), source, destination);
            }

            File archive = new File(workDir, "backup.zip");
            writeBackupZip(snapshot, archive);
            File verification = new File(workDir, "verified");
            // A round trip through extractBackupStream checks every hash and size before anything
            // leaves private storage; the verification directory is then removed because
            // extraction requires its target to be absent, and the directory is reused below.
            extractBackupStream(verification, new FileInputStream(archive));
            deleteRecursively(verification);
            // A stored 0 or 1 names the slot last written successfully, and the next backup goes
            // to the other slot, so the previous good copy survives a failed write. Example: saved
            // 0 gives slot 1, the B file.
            int saved = prefs.prefs.getInt("external_backup_slot_v4150", -1);
            int slot;
            if (saved == 0 || saved == 1) {
                slot = 1 - saved;
            } else {
                // Without a recorded slot, overwrite A unless only A holds a valid backup.
                boolean validA = extractBackupFromUri(context, findOrCreateBackupFile(context, tree, "AlleRix-backup-A.zip"),
                    new File(workDir, "check-a"));
                // Each check extracts into its own folder, which extractBackupFromUri deletes
                // afterward; findOrCreateBackupFile creates a missing document, and an empty new
                // file fails extraction, so it counts as invalid.
                boolean validB = extractBackupFromUri(context, findOrCreateBackupFile(context, tree, "AlleRix-backup-B.zip"),
                    new File(workDir, "check-b"));
                slot = validA && !validB ? 1 : 0;
            }

            // The target is looked up again, and created if needed, under the chosen slot's name.
            Uri target = findOrCreateBackupFile(context, tree, "AlleRix-backup-" + (slot == 0 ? "A" : "B") + ".zip");
            try (FileInputStream input = new FileInputStream(archive);
                 OutputStream output = context.getContentResolver().openOutputStream(target, "wt")) {
                if (output == null) throw new IOException("Cannot write backup");
                byte[] buffer = new byte[32 * 1024];
                for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
                output.flush();
            }
            // The second check reads back what the provider actually stored, not the local copy;
            // extractBackupStream closes this stream through its ZipInputStream.
            InputStream verifiedInput = context.getContentResolver().openInputStream(target);
            if (verifiedInput == null) throw new IOException("Cannot verify backup");
            extractBackupStream(verification, verifiedInput);
            deleteRecursively(verification);

            // The slot and timestamp keys start with "external_backup_", which exportSettings and
            // readSettingsBackup skip, so these markers never travel inside a backup. They are
            // written through delegate rather than the editor's own put methods.
            EncryptingEditor markerPreferences = (EncryptingEditor) prefs.edit();
            markerPreferences.delegate.putInt("external_backup_slot_v4150", slot);
            markerPreferences.delegate.putLong("external_backup_success_v4150", System.currentTimeMillis());
            // The slot advances only after both verifications pass, and a failed commit is
            // reported as an error.
            if (!markerPreferences.commit()) throw new IOException("Cannot save backup status");
        } finally {
            deleteRecursively(workDir);
        }
    }

    /**
     * Applies a staged restore and does nothing when no pending directory exists. settings.json is
     * parsed before any file is touched, so a malformed document throws while the current data is
     * still intact.
     */
    public static void restorePendingBackup(MainActivity context, EncryptedPreferences prefs) throws IOException, JSONException {
        File pending = new File(context.getNoBackupFilesDir(), PENDING_RESTORE_DIR);
        if (!pending.exists()) return;
        HashMap<String, Object> importedSettings = readSettingsBackup(context,
            Uri.fromFile(new File(pending, "settings.json")));

        // An existing old directory is kept as is, so a rerun after an interrupted restore does
        // not replace the preserved copy with data that may already be partly overwritten.
        File previous = new File(context.getNoBackupFilesDir(), RESTORE_OLD_DIR);
        if (!previous.exists()) {
            File building = new File(context.getNoBackupFilesDir(), RESTORE_OLD_BUILDING_DIR);
            deleteRecursively(building);
            building.mkdirs();

            for (String name : cacheNames) {
                File current = new File(context.getFilesDir(), name);
                if (current.exists()) copyRecursive(current, new File(building, name));
            }
            // Current settings are saved alongside the files, so the preserved copy is a full
            // snapshot in the same layout as an archive.
            exportSettings(context, prefs, Uri.fromFile(new File(building, "settings.json")));
            if (!building.renameTo(previous)) throw new IOException("Cannot preserve current data");
        }

        // Each entry is deleted and then replaced from the archive when present, so a name missing
        // from the archive ends up absent after the restore.
        for (String name : cacheNames) {
            File destination = new File(context.getFilesDir(), name);
            File source = new File(pending, "files/" + name);
            deleteRecursively(destination);
            if (source.exists()) copyRecursive(source, destination);
        }

        // restoreSettings first clears every preference, so keys not present in the backup are
        // dropped.
        if (!restoreSettings(prefs, importedSettings)) throw new IOException("Cannot restore settings");

        File completed = new File(context.getNoBackupFilesDir(), RESTORE_COMPLETED_DIR);
        deleteRecursively(completed);
        // This rename is the commit point: once the pending directory is gone, later calls return
        // at once, while any failure before it leaves pending in place and the whole restore runs
        // again next time.
        if (!pending.renameTo(completed)) throw new IOException("Cannot commit restore marker");
        // deleteRecursively signals failure with IllegalStateException; after the commit,
        // leftovers are tolerated and that exception is swallowed.
        try {
            deleteRecursively(completed);
            deleteRecursively(previous);
        } catch (RuntimeException ignored) {}
    }

    /**
     * Extracts and verifies the archive into a validation directory, confirms that its settings
     * parse, and then renames it into the pending directory. After a successful rename the
     * validation path no longer exists, so the final delete does nothing.
     */
    public static void stageRestore(Context context, Uri source) throws IOException, JSONException {
        File validation = new File(context.getNoBackupFilesDir(), "gg-restore-validation");
        deleteRecursively(validation);
        try {
            InputStream input = context.getContentResolver().openInputStream(source);
            if (input == null) throw new IOException("Backup unavailable");
            extractBackupStream(validation, input);
            // The parsed map is discarded; the call only proves that the settings document is
            // valid.
            readSettingsBackup(context, Uri.fromFile(new File(validation, "settings.json")));
            File pending = new File(context.getNoBackupFilesDir(), PENDING_RESTORE_DIR);
            // A second restore is refused while one is still pending, which keeps the staged
            // archive intact.
            if (pending.exists()) throw new IOException("A restore is already pending");
            // Removing the old copy makes the next restorePendingBackup preserve the data current
            // at that time rather than an older snapshot.
            deleteRecursively(new File(context.getNoBackupFilesDir(), RESTORE_OLD_DIR));
            if (!validation.renameTo(pending)) throw new IOException("Cannot stage restore");
        } finally {
            deleteRecursively(validation);
        }
    }

    /**
     * Returns a fixed code for a response map, or "" for null or no match. "message", "error" and
     * "cut_off_msg" are checked in that order, lowercased with Locale.US, and the first match
     * wins. "block_msg" is read only when status is 1 or 2; String.valueOf makes the number 1 and
     * the string "1" equal, and a missing status becomes "null". Example:
     * {"status":2,"block_msg":"You are banned"} gives BANNED_BLOCK_MESSAGE, a code only the
     * block_msg path can return.
     */
    public static String classifyBlockReason(Map<?, ?> root) {
        if (root == null) return "";
        for (String key : new String[]{"message", "error", "cut_off_msg"}) {
            Object value = root.get(key);
            if (value instanceof String) {
                String message = ((String) value).toLowerCase(Locale.US);
                if (message.contains("country is not allowed") || message.contains("country not allowed")) {
                    return "COUNTRY_NOT_ALLOWED";
                }
                if (message.contains("your ip is banned")) return "IP_BANNED";
            }
        }
        String status = String.valueOf(root.get("status"));
        Object block = root.get("block_msg");
        if (("1".equals(status) || "2".equals(status)) && block instanceof String) {
            String message = ((String) block).toLowerCase(Locale.US);
            if (message.contains("country is not allowed") || message.contains("country not allowed")) {
                return "COUNTRY_NOT_ALLOWED";
            }
            if (message.contains("your ip is banned")) return "IP_BANNED";
            if (message.contains("you are banned")) return "BANNED_BLOCK_MESSAGE";
        }
        return "";
    }

    /**
     * Copies a file, or a directory tree merged into any existing destination, and overwrites
     * existing files. An unreadable directory throws rather than being skipped.
     */
    public static void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.isDirectory() && !destination.mkdirs()) throw new IOException("Cannot create copy directory");
            File[] children = source.listFiles();
            if (children == null) throw new IOException("Cannot read data");
            for (File child : children) copyRecursive(child, new File(destination, child.getName()));
            return;
        }
        File parent = destination.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create copy directory");
        try (InputStream input = new FileInputStream(source);
             FileOutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[32 * 1024];
            for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
            // sync forces the bytes to storage before the method returns, so later steps such as
            // the restore's commit rename come after the data is durable.
            output.getFD().sync();
        }
        // Keeping the source's modification time makes copied files sort as old or new as their
        // originals in trimDirectory.
        destination.setLastModified(source.lastModified());
    }

    /**
     * Reads the whole document under the 8 MiB cap, checks format and version, and decodes each
     * typed entry into the Java type that restoreSettings writes. An entry that is not an object,
     * or a type outside the six known ones, makes the whole read fail.
     */
    public static HashMap<String, Object> readSettingsBackup(Context context, Uri source) throws IOException, JSONException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = context.getContentResolver().openInputStream(source)) {
            if (input == null) throw new IOException("Kopija nije dostupna");
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                // The size is checked before each write, so a stream of 8 MiB plus one byte fails
                // on the chunk that crosses the cap.
                if (output.size() + read > MAX_SETTINGS_BACKUP_BYTES) {
                    throw new IOException("Kopija je prevelika");
                }
                output.write(buffer, 0, read);
            }
        }
        JSONObject root = new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
        // optString yields "" and optInt yields 0 for missing fields, so a document without format
        // or version fails here.
        if (!SETTINGS_BACKUP_FORMAT.equals(root.optString("format")) ||
            root.optInt("version") != SETTINGS_BACKUP_VERSION) {
            throw new IOException("Ovo nije podržana Nova Stream kopija");
        }
        JSONObject values = root.getJSONObject("values");
        HashMap<String, Object> imported = new HashMap<>();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Backup slot markers inside a document are ignored, so an imported file cannot change
            // the slot bookkeeping.
            if (key.startsWith("external_backup_")) continue;
            JSONObject item = values.getJSONObject(key);
            String type = item.getString("type");
            Object value;
            switch (type) {
                case "string": value = item.getString("value"); break;
                case "boolean": value = item.getBoolean("value"); break;
                case "int": value = item.getInt("value"); break;
                case "long": value = item.getLong("value"); break;
                // JSON holds floats as doubles, so the value is narrowed back to float.
                case "float": value = (float) item.getDouble("value"); break;
                case "set":
                    JSONArray array = item.getJSONArray("value");
                    HashSet<String> set = new HashSet<>();
                    // Duplicate array elements collapse into one set entry.
                    for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
                    value = set;
                    break;
                default: throw new IOException("Nepoznat tip podatka u kopiji");
            }
            imported.put(key, value);
        }
        return imported;
    }

    /**
     * Writes each preference as {"type","value"} under "values"; values of any other class are
     * skipped. The size is checked before the target is opened with "wt", so an oversized result
     * leaves an existing target file untruncated.
     */
    public static void exportSettings(Context context, EncryptedPreferences source, Uri target) throws IOException, JSONException {
        JSONObject values = new JSONObject();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            if (entry.getKey().startsWith("external_backup_")) continue;
            Object value = entry.getValue();
            String type;
            Object encodedValue;
            if (value instanceof String) {
                type = "string";
                encodedValue = value;
            } else if (value instanceof Boolean) {
                type = "boolean";
                encodedValue = value;
            } else if (value instanceof Integer) {
                type = "int";
                encodedValue = value;
            } else if (value instanceof Long) {
                type = "long";
                encodedValue = value;
            } else if (value instanceof Float) {
                type = "float";
                encodedValue = value;
            } else if (value instanceof Set<?>) {
                type = "set";
                // A string set becomes a JSON array, which readSettingsBackup turns back into a
                // HashSet.
                encodedValue = new JSONArray((Set<?>) value);
            } else continue;
            values.put(entry.getKey(), new JSONObject().put("type", type).put("value", encodedValue));
        }
        JSONObject document = new JSONObject()
            .put("format", SETTINGS_BACKUP_FORMAT)
            .put("version", SETTINGS_BACKUP_VERSION)
            .put("values", values);
        // Compact toString keeps the document small against the cap; exportServers uses
        // indentation instead.
        byte[] bytes = document.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_SETTINGS_BACKUP_BYTES) throw new IOException("Kopija je prevelika");
        try (OutputStream output = context.getContentResolver().openOutputStream(target, "wt")) {
            if (output == null) throw new IOException("Nije moguće pisati kopiju");
            output.write(bytes);
        }
    }

    /**
     * Validates before writing, so an invalid list never reaches the target. The output is
     * indented by 2 spaces, and the cap is checked before the target is truncated.
     */
    public static void exportServers(Context context, JSONArray servers, Uri target)
        throws IOException, JSONException {
        validateServers(servers);
        JSONObject document = new JSONObject()
            .put("format", SERVER_BACKUP_FORMAT)
            .put("version", SERVER_BACKUP_VERSION)
            .put("sources", servers);
        byte[] bytes = document.toString(2).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_SETTINGS_BACKUP_BYTES) throw new IOException("Lista je prevelika");
        try (OutputStream output = context.getContentResolver().openOutputStream(target, "wt")) {
            if (output == null) throw new IOException("Nije moguće spremiti listu");
            output.write(bytes);
        }
    }

    /**
     * Accepts either a server-list document or a full settings backup, whose "saved_sources" entry
     * must be a string holding JSON array text. The version is checked before the format, so a
     * wrong version fails with the version error in either form; the result passes validateServers
     * before it is returned.
     */
    public static JSONArray readServerList(Context context, Uri source) throws IOException, JSONException {
        String text = readUtf8Text(context, source);
        // A leading byte order mark is dropped before parsing.
        JSONObject root = new JSONObject(text.startsWith("\ufeff") ? text.substring(1) : text);
        if (root.optInt("version") != SERVER_BACKUP_VERSION) {
            throw new IOException("Nepodržana verzija Nova Stream kopije");
        }
        JSONArray servers;
        if (SERVER_BACKUP_FORMAT.equals(root.optString("format"))) {
            servers = root.getJSONArray("sources");
        } else if (SETTINGS_BACKUP_FORMAT.equals(root.optString("format"))) {
            JSONObject item = root.getJSONObject("values").getJSONObject("saved_sources");
            if (!"string".equals(item.getString("type"))) {
                throw new IOException("Neispravna lista servera u kopiji");
            }
            // The array is parsed a second time from the string value.
            servers = new JSONArray(item.getString("value"));
        } else {
            throw new IOException("Ovo nije Nova Stream lista servera");
        }
        validateServers(servers);
        return servers;
    }

    /**
     * Returns an empty map, not an error, for a document of another format or one without a
     * "verified_profile_preferences" object. Keys are kept only when they start with one of the
     * listed prefixes and hold strings within the length limits; other entries are skipped
     * silently. The LinkedHashMap keeps the document's key order.
     */
    public static Map<String, String> readVerifiedProfilePreferences(Context context, Uri source)
        throws IOException, JSONException {
        JSONObject root = new JSONObject(readUtf8Text(context, source));
        if (root.optInt("version") != SERVER_BACKUP_VERSION ||
            !SERVER_BACKUP_FORMAT.equals(root.optString("format"))) {
            return Collections.emptyMap();
        }
        JSONObject preferences = root.optJSONObject("verified_profile_preferences");
        if (preferences == null) return Collections.emptyMap();
        String[] prefixes = {"device_profile_v511_", "device_verified_v511_", "stalker_profile_v3177_",
            "server_profile_v4112_", "live_strategy_", "vod_strategy_", "playback_api_", "super_profile_",
            "stalker_transport_4092_"};
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Iterator<String> keys = preferences.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = preferences.opt(key);
            for (String prefix : prefixes) {
                if (!key.startsWith(prefix)) continue;
                // Only string values with bounded key and value lengths are accepted.
                if (value instanceof String && key.length() <= 256 && ((String) value).length() <= 4096) {
                    result.put(key, (String) value);
                    // The check follows the put, so 4096 entries are accepted and the 4097th
                    // throws.
                    if (result.size() > 4096) {
                        throw new IOException("Previše provjerenih postavki profila");
                    }
                }
                // The break stops at the first matching prefix, so a key is considered at most
                // once.
                break;
            }
        }
        return result;
    }

    /**
     * Merges two lists by serverKey, with the current entries first in their own order. Each
     * object is deep-copied through a toString round trip, so neither input array is changed. The
     * imported list is validated; the current list is not.
     */
    public static JSONArray mergeServers(JSONArray current, JSONArray imported)
        throws IOException, JSONException {
        validateServers(imported);
        LinkedHashMap<String, JSONObject> merged = new LinkedHashMap<>();
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < current.length(); i++) {
            JSONObject item = current.getJSONObject(i);
            merged.put(serverKey(item), new JSONObject(item.toString()));
            ids.add(item.optString("id"));
        }
        for (int i = 0; i < imported.length(); i++) {
            JSONObject item = new JSONObject(imported.getJSONObject(i).toString());
            String key = serverKey(item);
            JSONObject existing = merged.get(key);
            if (existing != null) {
                Iterator<String> fields = item.keys();
                while (fields.hasNext()) {
                    String field = fields.next();
                    // An imported entry matching an existing one overwrites its fields but keeps
                    // the existing id and list position.
                    if (!"id".equals(field)) existing.put(field, item.get(field));
                }
                continue;
            }
            String id = item.getString("id");
            // A new entry whose id is already taken gets "src_json_" plus a random UUID, so ids
            // stay unique across the merged list.
            if (ids.contains(id)) {
                id = "src_json_" + UUID.randomUUID().toString();
                item.put("id", id);
            }
            ids.add(id);
            merged.put(key, item);
        }
        JSONArray result = new JSONArray();
        for (JSONObject item : merged.values()) result.put(item);
        return result;
    }

    /**
     * Clears all preferences through delegate, then writes each imported value through the
     * editor's typed put methods; values of other classes are ignored. The boolean result is the
     * commit's success, so the caller sees a failed write.
     */
    public static boolean restoreSettings(EncryptedPreferences destination, HashMap<String, Object> imported) {
        EncryptingEditor editor = (EncryptingEditor) destination.edit();
        editor.delegate.clear();
        for (Map.Entry<String, Object> entry : imported.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) editor.putString(key, (String) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else if (value instanceof Set<?>) editor.putStringSet(key, (Set<String>) value);
        }
        return editor.commit();
    }

    /**
     * Looks for a direct child of the tree with exactly this display name and returns the first
     * match; otherwise it creates one with MIME type application/zip. A null cursor or a failed
     * creation throws.
     */
    public static Uri findOrCreateBackupFile(Context context, Uri tree, String name) throws IOException {
        String treeDocumentId = DocumentsContract.getTreeDocumentId(tree);
        Uri treeDocument = DocumentsContract.buildDocumentUriUsingTree(tree, treeDocumentId);
        Uri childDocuments = DocumentsContract.buildChildDocumentsUriUsingTree(tree, treeDocumentId);
        try (Cursor cursor = context.getContentResolver().query(childDocuments,
            new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME},
            null, null, null)) {
            if (cursor == null) throw new IOException("Backup folder unavailable");
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the document id and 1 is the display
                // name.
                if (name.equals(cursor.getString(1))) {
                    return DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0));
                }
            }
        }
        Uri created = DocumentsContract.createDocument(context.getContentResolver(), treeDocument,
            "application/zip", name);
        if (created == null) throw new IOException("Cannot create backup file");
        return created;
    }

    /**
     * Collects both slot files first and deletes them only after the cursor is closed. The first
     * failed delete throws, and any files after it stay.
     */
    public static void deleteOldBackups(Context context, Uri tree) throws IOException {
        String treeDocumentId = DocumentsContract.getTreeDocumentId(tree);
        Uri childDocuments = DocumentsContract.buildChildDocumentsUriUsingTree(tree, treeDocumentId);
        ArrayList<Uri> obsolete = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(childDocuments,
            new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME},
            null, null, null)) {
            if (cursor == null) throw new IOException("Backup folder unavailable");
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name.equals("AlleRix-backup-A.zip") || name.equals("AlleRix-backup-B.zip")) {
                    obsolete.add(DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)));
                }
            }
        }
        for (Uri document : obsolete) {
            if (!DocumentsContract.deleteDocument(context.getContentResolver(), document)) {
                throw new IOException("Backup could not be deleted");
            }
        }
    }

    /**
     * Reports whether a document holds a valid archive: any exception becomes false. The
     * destination is deleted in every case, so nothing extracted is kept.
     */
    public static boolean extractBackupFromUri(Context context, Uri source, File destination) {
        try {
            InputStream input = context.getContentResolver().openInputStream(source);
            if (input == null) return false;
            extractBackupStream(destination, input);
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            deleteRecursively(destination);
        }
    }

    /**
     * Streams each entry into target while hashing it, keeps the manifest in memory, and records
     * "hexhash size" per data path. After the last entry the manifest is parsed into the same form
     * and compared as a whole. On any failure target is deleted, so no partial stage remains, and
     * the source stream is closed through its wrappers.
     */
    public static void extractBackupStream(File target, InputStream source) throws IOException {
        // Requiring a fresh target keeps stale files from mixing with extracted ones.
        if (target.exists()) throw new IOException("Restore stage already exists");
        if (!target.mkdirs()) throw new IOException("Cannot create restore stage");
        TreeMap<String, String> verified = new TreeMap<>();
        int entryCount = 0;
        long totalBytes = 0L;
        String manifestText = null;
        byte[] buffer = new byte[32 * 1024];
        try (ZipInputStream input = new ZipInputStream(new BufferedInputStream(source))) {
            for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
                String name = entry.getName();
                boolean manifest = name.equals("manifest.sha256");
                entryCount++;
                // The limit plus one leaves room for the manifest entry.
                if (entryCount > MAX_BACKUP_FILES + 1) {
                    throw new IOException("Invalid or duplicate backup entry");
                }
                // Directory entries, unknown paths, repeated files and a second manifest are rejected.
                if (entry.isDirectory()) {
                    throw new IOException("Invalid or duplicate backup entry");
                }
                if (!manifest && !isBackupPath(name)) {
                    throw new IOException("Invalid or duplicate backup entry");
                }
                if (verified.containsKey(name)) {
                    throw new IOException("Invalid or duplicate backup entry");
                }
                if (manifest && manifestText != null) {
                    throw new IOException("Invalid or duplicate backup entry");
                }
                ByteArrayOutputStream manifestBuffer = manifest ? new ByteArrayOutputStream() : null;
                // resolveSafeFile's canonical-path check adds a second guard after isBackupPath,
                // so even a symbolic link in the stage cannot send the write outside target.
                File destination = manifest ? null : resolveSafeFile(target, name);
                if (destination != null &&
                    !destination.getParentFile().isDirectory() &&
                    !destination.getParentFile().mkdirs()) {
                    throw new IOException("Cannot create restore directory");
                }
                MessageDigest digest;
                try { digest = MessageDigest.getInstance("SHA-256"); }
                catch (Exception exception) { throw new IOException(exception); }
                long entryBytes = 0L;
                try (OutputStream output = manifest ? manifestBuffer : new FileOutputStream(destination)) {
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        entryBytes += read;
                        totalBytes += read;
                        // Per-entry limits differ for the manifest and for data, and the running
                        // total allows data plus manifest: 512 + 16 MiB.
                        long entryLimit = manifest ? MAX_BACKUP_MANIFEST_BYTES : MAX_BACKUP_FILE_BYTES;
                        if (entryBytes > entryLimit ||
                            totalBytes > MAX_BACKUP_TOTAL_BYTES + MAX_BACKUP_MANIFEST_BYTES) {
                            throw new IOException("Backup exceeds size limit");
                        }
                        digest.update(buffer, 0, read);
                        output.write(buffer, 0, read);
                    }
                }
                if (manifest) manifestText = new String(manifestBuffer.toByteArray(), StandardCharsets.UTF_8);
                else {
                    // The format matches the first two fields of a manifest line, for example a
                    // 64-character hash, a space, then 1024.
                    verified.put(name, toHex(digest.digest()) + " " + entryBytes);
                    // getTime is -1 when the archive stores no time, and then the file keeps the
                    // extraction time.
                    if (entry.getTime() > 0L) destination.setLastModified(entry.getTime());
                }
                input.closeEntry();
            }
            // An archive needs the magic first line and a settings.json entry; a manifest listing
            // no files is otherwise still allowed.
            if (manifestText == null || !manifestText.startsWith(BACKUP_MAGIC) ||
                !verified.containsKey("settings.json")) {
                throw new IOException("Incomplete backup");
            }
            TreeMap<String, String> manifest = new TreeMap<>();
            String[] lines = manifestText.split("\n");
            for (int line = 1; line < lines.length; line++) {
                // The split limit of 3 keeps the whole remainder as the path, and a repeated path
                // makes put return non-null, which throws.
                String[] parts = lines[line].split(" ", 3);
                if (parts.length != 3 || !isBackupPath(parts[2]) ||
                    manifest.put(parts[2], parts[0] + " " + parts[1]) != null) {
                    throw new IOException("Invalid manifest");
                }
            }
            // TreeMap equality ignores entry order but needs the same paths with the same hash and
            // size, so a file that is extra, missing or altered fails.
            if (!manifest.equals(verified)) throw new IOException("Backup checksum mismatch");
        } catch (IOException | RuntimeException exception) {
            deleteRecursively(target);
            throw exception;
        }
    }

    /**
     * Clamps to Long.MAX_VALUE when the sum would overflow and treats a negative right as 0.
     * Example: Long.MAX_VALUE - 5 plus 10 gives Long.MAX_VALUE, and 100 plus -3 gives 100.
     */
    public static long saturatedAdd(long left, long right) {
        if (right > Long.MAX_VALUE - left) return Long.MAX_VALUE;
        return left + Math.max(0L, right);
    }

    /**
     * Every element must be a JSON object, or getJSONObject throws, with type "mac", "m3u" or
     * "xtream" and a non-empty id. An empty array passes, and a null one throws.
     */
    public static void validateServers(JSONArray servers) throws IOException, JSONException {
        if (servers == null) throw new IOException("Lista nije dostupna");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject item = servers.getJSONObject(i);
            String type = item.optString("type");
            if (!Arrays.asList("mac", "m3u", "xtream").contains(type)) {
                throw new IOException("Nepoznata vrsta servera");
            }
            if (item.optString("id").isEmpty()) throw new IOException("Server nema oznaku");
        }
    }

    public static String serverKey(JSONObject server) {
        String type = server.optString("type");
        if ("mac".equals(type)) {
            return type + "|" + server.optString("mac_portal").replaceAll("/+$", "") +
                "|" + server.optString("mac_address").toUpperCase(Locale.US);
        }
        if ("m3u".equals(type)) return type + "|" + server.optString("m3u_url");
        return type + "|" + server.optString("xt_server").replaceAll("/+$", "") +
            "|" + server.optString("xt_user") + "|" + server.optString("xt_pass");
    }

    /**
     * Reads the whole stream under the 8 MiB cap and decodes it as UTF-8; a byte order mark is
     * left in the text for the caller.
     */
    public static String readUtf8Text(Context context, Uri source) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = context.getContentResolver().openInputStream(source)) {
            if (input == null) throw new IOException("Lista nije dostupna");
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                if (output.size() + read > MAX_SETTINGS_BACKUP_BYTES) {
                    throw new IOException("Lista je prevelika");
                }
                output.write(buffer, 0, read);
            }
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Wraps a response body: it decompresses when Content-Encoding contains gzip or deflate, then
     * peeks at up to 4 bytes for a byte order mark. A detected mark overrides the charset from
     * Content-Type and is consumed, while any other peeked bytes are pushed back. An unsupported
     * charset name closes the stream and throws IOException.
     */
    public static BufferedReader openDecodedReader(InputStream input, String contentType, String contentEncoding)
        throws IOException {
        if (input == null) throw new IOException("Empty response");
        String encoding = contentEncoding == null ? "" : contentEncoding.toLowerCase(Locale.ROOT);
        if (encoding.contains("gzip")) {
            input = new GZIPInputStream(input);
        } else if (encoding.contains("deflate")) {
            input = new InflaterInputStream(input);
        }
        int bomLength = 4;
        // A pushback capacity of 4 covers the most bytes ever unread.
        PushbackInputStream pushback = new PushbackInputStream(input, 4);
        byte[] head = new byte[4];
        int length;
        int read;
        // The loop reads until it has 4 bytes or reaches the end, so bodies shorter than 4 bytes
        // still work, with a smaller length.
        for (length = 0; length < 4; length += read) {
            read = pushback.read(head, length, 4 - length);
            if (read <= 0) break;
        }
        String charset = "UTF-8";
        Matcher matcher;
        String declared;
        if (contentType != null &&
            (matcher = Pattern.compile("(?i)charset\\s*=\\s*[\"']?([^;\\s\"']+)").matcher(contentType)).find()) {
            declared = matcher.group(1);
        } else {
            declared = "UTF-8";
        }
        // A byte order mark takes precedence over the declared charset.
        if (length >= 4 && head[0] == 0 && head[1] == 0 && (head[2] & 0xff) == 0xFE && (head[3] & 0xff) == 0xFF) {
            charset = "UTF-32BE";
        } else if (length >= 4 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE && head[2] == 0 && head[3] == 0) {
            charset = "UTF-32LE";
        } else if (length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            // A UTF-8 mark keeps charset at UTF-8 whatever the header declared.
            bomLength = 3;
        } else if (length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            charset = "UTF-16LE";
            bomLength = 2;
        } else if (length >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            charset = "UTF-16BE";
            bomLength = 2;
        } else {
            charset = declared;
            bomLength = 0;
        }
        // Only bytes after the mark go back. Example: a UTF-8 mark followed by "A" gives length 4
        // and bomLength 3, so one byte is unread.
        if (length > bomLength) {
            pushback.unread(head, bomLength, length - bomLength);
        }
        try {
            // Charset.forName throws unchecked exceptions for illegal or unsupported names, which
            // is why Exception is caught.
            return new BufferedReader(new InputStreamReader(pushback, Charset.forName(charset)));
        } catch (Exception exception) {
            pushback.close();
            throw new IOException("Unsupported declared charset: " + charset, exception);
        }
    }

    /**
     * Walks the tree depth-first with entries sorted by path, so the archive order is the same on
     * every run. The canonical check rejects any entry, such as a symbolic link, that resolves
     * outside root. Keys are root-relative URI paths with "/" separators, and files rejected by
     * isBackupPath, such as SQLite sidecars or .tmp files, are left out silently.
     */
    public static void collectSnapshotFiles(File root, File directory, LinkedHashMap<String, File> files)
        throws IOException {
        File[] entries = directory.listFiles();
        if (entries == null) throw new IOException("Cannot read snapshot");
        Arrays.sort(entries);
        for (File entry : entries) {
            if (!entry.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid snapshot path");
            }
            if (entry.isDirectory()) {
                collectSnapshotFiles(root, entry, files);
                continue;
            }
            String name = root.toURI().relativize(entry.toURI()).getPath();
            if (isBackupPath(name)) files.put(name, entry);
        }
    }

    /**
     * Requires settings.json and at most MAX_BACKUP_FILES entries, then streams each file into its
     * entry while computing SHA-256 and its size. The manifest goes last, with the magic line
     * first and then one "hash size path" line per file, the form extractBackupStream parses. The
     * size limits abort the write part way through.
     */
    public static void writeBackupZip(File root, File archive) throws IOException {
        LinkedHashMap<String, File> files = new LinkedHashMap<>();
        collectSnapshotFiles(root, root, files);
        if (!files.containsKey("settings.json") || files.size() > MAX_BACKUP_FILES) {
            throw new IOException("Invalid snapshot");
        }
        StringBuilder manifest = new StringBuilder(BACKUP_MAGIC);
        byte[] buffer = new byte[32 * 1024];
        long totalBytes = 0L;
        try (ZipOutputStream output = new ZipOutputStream(new BufferedOutputStream(
            new FileOutputStream(archive)))) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                MessageDigest digest;
                try { digest = MessageDigest.getInstance("SHA-256"); }
                catch (Exception exception) { throw new IOException(exception); }
                long entryBytes = 0L;
                ZipEntry entry = new ZipEntry(file.getKey());
                // The file's modification time is stored in the entry, and extraction restores it.
                entry.setTime(file.getValue().lastModified());
                output.putNextEntry(entry);
                try (InputStream input = new FileInputStream(file.getValue())) {
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        entryBytes += read;
                        totalBytes += read;
                        if (entryBytes > MAX_BACKUP_FILE_BYTES ||
                            totalBytes > MAX_BACKUP_TOTAL_BYTES) {
                            throw new IOException("Backup exceeds size limit");
                        }
                        digest.update(buffer, 0, read);
                        output.write(buffer, 0, read);
                    }
                }
                output.closeEntry();
                manifest.append(toHex(digest.digest())).append(' ').append(entryBytes)
                    .append(' ').append(file.getKey()).append('\n');
            }
            output.putNextEntry(new ZipEntry("manifest.sha256"));
            output.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            output.closeEntry();
        }
    }

    /**
     * Two lowercase hex digits per byte; "& 255" prevents negative bytes, so -1 becomes "ff" and a
     * SHA-256 digest gives 64 characters.
     */
    public static String toHex(byte[] value) {
        StringBuilder result = new StringBuilder();
        for (byte item : value) result.append(String.format(Locale.US, "%02x", item & 255));
        return result.toString();
    }

    /**
     * Allow-list check: it rejects absolute paths, "..", characters outside the set, and temporary
     * or SQLite sidecar suffixes, then accepts settings.json or "files/<cacheName>" and anything
     * beneath it. Example: "files/epg_db/guide.db" passes, "files/epg_db/guide.db-wal" fails, and
     * "files/epg_dbx" fails because the name must end there or be followed by "/".
     */
    public static boolean isBackupPath(String name) {
        if (name == null || name.startsWith("/") || name.contains("..") ||
            !name.matches("[a-zA-Z0-9_./-]+") || name.endsWith(".part") ||
            name.endsWith(".tmp") || name.endsWith("-wal") ||
            name.endsWith("-shm") || name.endsWith("-journal")) return false;
        if (name.equals("settings.json")) return true;
        for (String cache : cacheNames) {
            if (name.equals("files/" + cache) || name.startsWith("files/" + cache + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The trailing separator in the prefix keeps a sibling such as "/x/stage2/a" from passing for
     * root "/x/stage", and also rejects a path equal to root itself.
     */
    public static File resolveSafeFile(File root, String relativePath) throws IOException {
        File result = new File(root, relativePath);
        if (!result.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid backup path");
        }
        return result;
    }

    /**
     * Copies one cacheNames entry into the snapshot. The source must resolve canonically inside
     * root, directories recurse, and each file's "files/"-prefixed relative path must pass
     * isBackupPath, so sidecar and temporary files are skipped. Databases under epg_db are copied
     * row by row through SQLite rather than as raw bytes; everything else goes through
     * copyRecursive.
     */
    public static void copyAppData(File root, File source, File destination) throws IOException {
        if (!source.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid source path");
        }
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            if (children == null) throw new IOException("Cannot read app data");
            for (File child : children) {
                copyAppData(root, child, new File(destination, child.getName()));
            }
            return;
        }
        String relativePath = "files/" +
            root.toURI().relativize(source.toURI()).getPath();
        if (!isBackupPath(relativePath)) return;
        if (relativePath.startsWith("files/epg_db/") && relativePath.endsWith(".db")) {
            if (!destination.getParentFile().isDirectory() && !destination.getParentFile().mkdirs()) {
                throw new IOException("EPG directory unavailable");
            }
            SQLiteDatabase input = null;
            SQLiteDatabase output = null;
            try {
                input = SQLiteDatabase.openDatabase(source.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
                // The read-write open allows beginTransactionNonExclusive, which begins an
                // IMMEDIATE transaction, so the rows read come from one consistent state of the
                // source.
                input.beginTransactionNonExclusive();
                output = SQLiteDatabase.openOrCreateDatabase(destination, null);
                output.beginTransaction();
                ArrayList<String> inputTables = new ArrayList<>();
                ArrayList<String> inputIndexes = new ArrayList<>();
                try (Cursor objects = input.rawQuery("SELECT type,name,sql FROM sqlite_master " +
                    "WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type DESC", null)) {
                    while (objects.moveToNext()) {
                        String type = objects.getString(0);
                        String name = objects.getString(1);
                        String sql = objects.getString(2);
                        if ("table".equals(type)) {
                            output.execSQL(sql);
                            inputTables.add(name);
                        } else if ("index".equals(type)) inputIndexes.add(sql);
                    }
                }
                for (String table : inputTables) {
                    // Embedded double quotes are doubled, so a table named my"t becomes "my""t".
                    String quotedTable = "\"" + table.replace("\"", "\"\"") + "\"";
                    try (Cursor rows = input.rawQuery("SELECT * FROM " + quotedTable, null)) {
                        while (rows.moveToNext()) {
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < rows.getColumnCount(); i++) {
                                String column = rows.getColumnName(i);
                                // Each value keeps its SQLite storage class through the matching
                                // ContentValues type.
                                switch (rows.getType(i)) {
                                    case Cursor.FIELD_TYPE_NULL: values.putNull(column); break;
                                    case Cursor.FIELD_TYPE_INTEGER: values.put(column, rows.getLong(i)); break;
                                    case Cursor.FIELD_TYPE_FLOAT: values.put(column, rows.getDouble(i)); break;
                                    case Cursor.FIELD_TYPE_BLOB: values.put(column, rows.getBlob(i)); break;
                                    default: values.put(column, rows.getString(i));
                                }
                            }
                            // insertOrThrow aborts the copy on any constraint failure;
                            // setTransactionSuccessful is then never reached, so the output rolls
                            // back.
                            output.insertOrThrow(quotedTable, null, values);
                        }
                    }
                }
                for (String sql : inputIndexes) output.execSQL(sql);
                // The schema version is copied, so code that checks the version sees the same
                // value in the restored file.
                output.setVersion(input.getVersion());
                output.setTransactionSuccessful();
            } finally {
                if (output != null) {
                    if (output.inTransaction()) output.endTransaction();
                    output.close();
                }
                if (input != null) {
                    if (input.inTransaction()) input.endTransaction();
                    input.close();
                }
            }
            return;
        }
        copyRecursive(source, destination);
    }

    /**
     * Downloads into a ".part" temporary file in the output's directory, decodes it with
     * downsampling, re-encodes it as PNG into a second temporary file, and renames that over
     * output. The temporary files and the bitmap are released in every case, and ".part" is a
     * suffix trimDirectory never deletes.
     */
    public static void saveArtwork(URLConnection connection, File output) throws IOException {
        URLConnection wrapped = BackgroundManager.wrap(connection, 2);
        // getContentLength returns -1 when the length is unknown, so this check passes and the
        // byte count below enforces the 8 MiB cap.
        if (wrapped.getContentLength() > 8 * 1024 * 1024) {
            throw new IOException("Image exceeds 8 MB");
        }
        File temporary = File.createTempFile("art-", ".part",
            output.getParentFile());
        Bitmap decoded = null;
        File compressedTemporary = null;
        try {
            try (InputStream input = wrapped.getInputStream();
                 OutputStream destination = new FileOutputStream(temporary)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                long total = 0L;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    if (total > 8 * 1024 * 1024) {
                        throw new IOException("Image exceeds 8 MB");
                    }
                    destination.write(buffer, 0, read);
                }
            }
            decoded = decodeSampledBitmap(temporary);
            if (decoded == null) {
                throw new IOException("Unsupported image");
            }
            compressedTemporary = File.createTempFile("art-", ".part",
                output.getParentFile());
            try (FileOutputStream destination = new FileOutputStream(compressedTemporary)) {
                // PNG is lossless, and Bitmap.compress ignores the quality value for it.
                if (!decoded.compress(Bitmap.CompressFormat.PNG, 90, destination)) {
                    throw new IOException("Image write failed");
                }
            }
            if (!compressedTemporary.renameTo(output)) {
                throw new IOException("Image commit failed");
            }
        } finally {
            // After a successful rename the compressed temporary no longer exists under its old
            // name, so its delete does nothing.
            temporary.delete();
            if (compressedTemporary != null) compressedTemporary.delete();
            if (decoded != null) decoded.recycle();
        }
    }

    /**
     * Same pipeline as saveArtwork, differing only in the "poster-" prefix, JPEG output at quality
     * 82, and its error messages.
     */
    public static void savePoster(URLConnection connection, File output) throws IOException {
        URLConnection wrapped = BackgroundManager.wrap(connection, 2);
        if (wrapped.getContentLength() > 8 * 1024 * 1024) {
            throw new IOException("Image exceeds 8 MB");
        }
        File temporary = File.createTempFile("poster-", ".part",
            output.getParentFile());
        Bitmap decoded = null;
        File compressedTemporary = null;
        try {
            try (InputStream input = wrapped.getInputStream();
                 OutputStream destination = new FileOutputStream(temporary)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                long total = 0L;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    if (total > 8 * 1024 * 1024) {
                        throw new IOException("Image exceeds 8 MB");
                    }
                    destination.write(buffer, 0, read);
                }
            }
            decoded = decodeSampledBitmap(temporary);
            if (decoded == null) {
                throw new IOException("Unsupported image");
            }
            compressedTemporary = File.createTempFile("poster-", ".part",
                output.getParentFile());
            try (FileOutputStream destination = new FileOutputStream(compressedTemporary)) {
                if (!decoded.compress(Bitmap.CompressFormat.JPEG, 82, destination)) {
                    throw new IOException("Poster write failed");
                }
            }
            if (!compressedTemporary.renameTo(output)) {
                throw new IOException("Poster commit failed");
            }
        } finally {
            temporary.delete();
            if (compressedTemporary != null) {
                compressedTemporary.delete();
            }
            if (decoded != null) decoded.recycle();
        }
    }

    /**
     * A bounds-only first pass reads the dimensions without allocating pixels, and unreadable data
     * returns null. inSampleSize doubles until the longer side divided by it is at most
     * maxBitmapDimension. Example: 2000x1200 with a limit of 512 gives 2000, then 1000, then 500,
     * so a sample of 4 and about 500x300.
     */
    public static Bitmap decodeSampledBitmap(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (largestSide / decode.inSampleSize > maxBitmapDimension) {
            decode.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), decode);
    }

    /**
     * Parses a Retry-After style value, either delay seconds or an RFC 1123 date, into
     * milliseconds from now. Blank, negative or unparseable input gives 60000, and results are at
     * least 1000. Example: "30" gives 30000, "0" gives 1000, and a past date gives 1000.
     */
    public static long parseRetryDelay(long now, String value) {
        if (value == null || value.trim().isEmpty()) return 60_000L;
        String text = value.trim();
        try {
            long seconds = Long.parseLong(text);
            if (seconds < 0L) return 60_000L;
            // Above 9223372036854775 seconds, multiplying by 1000 would exceed Long.MAX_VALUE, so
            // a fixed half of it is returned instead.
            if (seconds > 9_223_372_036_854_775L) return Long.MAX_VALUE / 2L;
            return Math.max(1_000L, seconds * 1_000L);
        } catch (NumberFormatException ignored) {}
        try {
            DateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            // Strict parsing rejects out-of-range fields instead of rolling them over.
            dateFormat.setLenient(false);
            java.util.Date retryAt = dateFormat.parse(text);
            return retryAt == null ? 60_000L : Math.max(1_000L, retryAt.getTime() - now);
        } catch (Exception ignored) {
            return 60_000L;
        }
    }

    /**
     * Produces a deterministic string with sorted keys and no whitespace. With forFingerprint set,
     * "mac_working_api" is dropped at the top level only, because nested calls pass false.
     * Example: {"b":1,"a":[true,null]} gives {"a":[true,null],"b":1}. Other objects are converted
     * with String.valueOf and quoted.
     */
    public static String canonicalJson(Object value, boolean forFingerprint) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            java.util.ArrayList<String> keys = new java.util.ArrayList<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!forFingerprint || !"mac_working_api".equals(key)) keys.add(key);
            }
            java.util.Collections.sort(keys);
            StringBuilder builder = new StringBuilder("{");
            for (String key : keys) {
                if (builder.length() > 1) builder.append(',');
                builder.append(JSONObject.quote(key)).append(':')
                    .append(canonicalJson(object.opt(key), false));
            }
            return builder.append('}').toString();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder builder = new StringBuilder("[");
            for (int index = 0; index < array.length(); index++) {
                if (index > 0) builder.append(',');
                builder.append(canonicalJson(array.opt(index), false));
            }
            return builder.append(']').toString();
        }
        if (value == null || value == JSONObject.NULL) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Deletes depth-first, and a missing target does nothing; anything that still exists but
     * cannot be deleted raises the unchecked IllegalStateException.
     */
    public static void deleteRecursively(File target) {
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) deleteRecursively(child);
            }
        }
        if (target.exists() && !target.delete()) {
            throw new IllegalStateException("Cannot remove temporary data");
        }
    }
}
