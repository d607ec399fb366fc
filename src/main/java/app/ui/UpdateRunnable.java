/*
 * Carries out the two halves of an update install through one Runnable whose mode picks the half.
 * Any mode other than 0 downloads: it fetches the catalog again to confirm the chosen release is
 * unchanged, reuses or downloads the APK into the cache, verifies it and then posts a mode 0
 * instance to the main handler. Mode 0 closes the progress dialog and either launches the package
 * installer or opens the unknown-sources settings. The checker's verifying flag and finished field
 * act as cancellation, polled by the download loop on every chunk.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import util.DurationUtils;
import result.Outcome;
import app.media.DispatchRunnable;
import pe.allerix.iptv.UpdateApkProviderV150;

public final class UpdateRunnable implements Runnable {
    public final int mode;
    public final UpdateChecker updater;
    /**
     * Release chosen before the download; its addedAt, categoryLower, category and sizeBytes are
     * checked against the fresh catalog and the downloaded bytes.
     */
    public final StreamInfo release;

    public UpdateRunnable(UpdateChecker updater, StreamInfo release, int mode) {
        this.mode = mode;
        this.updater = updater;
        this.release = release;
    }

    @Override
    public final void run() {
        int i = this.mode;
        UpdateChecker checker = this.updater;
        StreamInfo release = this.release;
        switch (i) {
            case 0:
                try {
                    // Dismiss errors are ignored and the reference is cleared anyway, so a dialog
                    // whose window is gone cannot block the install step.
                    Dialog progressDialog = checker.progressDialog;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                checker.progressDialog = null;
                // Stops if the update was cancelled while the download was finishing, or if the UI
                // can no longer be shown.
                if (checker.verifying.get() || !checker.canShowUi()) {
                    return;
                }
                if (checker.canShowUi()) {
                    Activity activity = checker.activityRef.get();
                    // The activity may no longer be available, in which case nothing is launched.
                    if (activity == null) {
                        return;
                    }
                    Context context = checker.appContext;
                    // Below API 26 there is no per-app install permission, so the installer is
                    // launched directly; on newer versions only once the app may request installs.
                    if (Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls()) {
                        try {
                            // The APK is offered through this app's own content authority ending
                            // in .updates, not as a file path.
                            Uri apkUri = Uri.parse("content://" + context.getPackageName() + ".updates/update.apk");
                            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION so the installer can
                            // read the URI, and RETURN_RESULT makes it report back under request
                            // code 15050.
                            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE").setDataAndType(apkUri, "application/vnd.android.package-archive").addFlags(1).putExtra("android.intent.extra.RETURN_RESULT", true);
                            // Repeating the URI as ClipData makes the read grant cover it as well.
                            ClipData clip = ClipData.newRawUri("Verified Player update", apkUri);
                            intent.setClipData(clip);
                            // Records addedAt as pending_code before launching the installer, so
                            // the value is already stored when the result comes back.
                            checker.prefs.edit().putLong("pending_code", release.addedAt).putLong("pending_from", 53650).apply();
                            activity.startActivityForResult(intent, 15050);
                            checker.trackEvent(release.addedAt, "install_started", "ok");
                            return;
                        } catch (Exception e) {
                            checker.trackEvent(release.addedAt, "update_error", "installer_unavailable");
                            checker.showToast(checker.localized("Android could not open its installer. Use the official download page for this same edition.",
                                    "Android nije otvorio instalaciju. Koristite slu\u017ebenu stranicu za preuzimanje istog izdanja."));
                            return;
                        }
                    } else {
                        // Kept in pendingRelease while the settings screen is open, and cleared
                        // again if that screen cannot be opened.
                        checker.pendingRelease = release;
                        try {
                            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())));
                            return;
                        } catch (Exception e2) {
                            checker.pendingRelease = null;
                            checker.showToast(checker.localized("Allow installation from this app in Android settings, then select Update again.",
                                    "U Android postavkama dopustite instalaciju iz ove aplikacije, zatim ponovno odaberite A\u017euriraj."));
                            return;
                        }
                    }
                } else {
                    return;
                }
            // Download path for every mode except 0; downloading is reset to false on every exit,
            // including errors.
            default:
                try {
                    JSONObject catalog = checker.fetchCatalog();
                    checker.catalog = catalog;
                    // The fresh catalog must still select this exact release: status 2 with the
                    // same addedAt and categoryLower, or the download stops with
                    // RELEASE_PAUSED_OR_CHANGED.
                    Outcome selected = DurationUtils.selectUpdate(checker.buildDeviceProfile(), UpdateChecker.parseReleases(catalog));
                    StreamInfo candidate;
                    if (selected.status != 2 || (candidate = (StreamInfo) selected.value).addedAt != release.addedAt || !candidate.categoryLower.equals(release.categoryLower)) {
                        throw new IOException("RELEASE_PAUSED_OR_CHANGED");
                    }
                    Context context2 = checker.appContext;
                    int providerFlags = UpdateApkProviderV150.NO_FLAGS;
                    File cacheDirectory = context2.getCacheDir();
                    File apkFile = new File(cacheDirectory, "verified-update-v150.apk");
                    // A cached APK is reused only when its size and hash match the release.
                    if (!apkFile.isFile() || apkFile.length() != release.sizeBytes || !UpdateChecker.sha256OfFile(apkFile).equals(release.categoryLower)) {
                        // A mismatched cached file is deleted first; if it cannot be deleted the
                        // update stops instead of writing over it.
                        if (apkFile.isFile() && !apkFile.delete()) {
                            throw new IOException("CACHE_FILE_LOCKED");
                        }
                        // The open connection is stored on checker and cleared again in the
                        // finally block.
                        HttpsURLConnection connection = UpdateChecker.openConnection(release.category);
                        checker.connection = connection;
                        try {
                            if (connection.getResponseCode() != 200) {
                                throw new IOException("DOWNLOAD_HTTP");
                            }
                            // A declared length must equal sizeBytes; an unknown length (-1) or
                            // zero skips this check and is caught by the byte counts below.
                            long declaredBytes = connection.getContentLengthLong();
                            if (declaredBytes > 0 && declaredBytes != release.sizeBytes) {
                                throw new IOException("DOWNLOAD_SIZE");
                            }
                            byte[] buffer = new byte[32768];
                            InputStream inputStream = connection.getInputStream();
                            long bytesRead = 0;
                            try {
                                FileOutputStream outputStream = new FileOutputStream(apkFile);
                                long lastProgressTime = 0;
                                try {
                                    while (true) {
                                        int chunk = inputStream.read(buffer);
                                        if (chunk == -1) {
                                            break;
                                        }
                                        // Cancellation is checked after every chunk and raised as
                                        // InterruptedIOException; the catch below identifies it by
                                        // reading the flags again.
                                        if (checker.verifying.get() || checker.finished) {
                                            throw new InterruptedIOException("CANCELLED");
                                        }
                                        bytesRead += (long) chunk;
                                        // The running total is checked before writing, so the file
                                        // never receives more than sizeBytes bytes.
                                        if (bytesRead > release.sizeBytes) {
                                            throw new IOException("DOWNLOAD_SIZE");
                                        }
                                        outputStream.write(buffer, 0, chunk);
                                        long now = SystemClock.elapsedRealtime();
                                        // Progress is posted at most about every 250 ms. With
                                        // sizeBytes 20,000,000 and bytesRead 5,000,000 the percent
                                        // is 25; the product is computed in long, so large files
                                        // do not overflow.
                                        if (now - lastProgressTime > 250) {
                                            int percent = (int) ((bytesRead * 100) / release.sizeBytes);
                                            checker.mainHandler.post(new DispatchRunnable(percent, 8, checker));
                                            lastProgressTime = now;
                                        }
                                    }
                                    // Syncs the file to storage before closing, so verification
                                    // reads the complete data.
                                    outputStream.getFD().sync();
                                } catch (Throwable writeFailure) {
                                    // Closing on failure and attaching close errors as suppressed
                                    // keeps the original error as the one rethrown.
                                    try {
                                        outputStream.close();
                                    } catch (Throwable separate) {
                                        writeFailure.addSuppressed(separate);
                                    }
                                    throw writeFailure;
                                }
                                outputStream.close();
                            } catch (Throwable readFailure) {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable closeFailure) {
                                        readFailure.addSuppressed(closeFailure);
                                    }
                                }
                                throw readFailure;
                            }
                            inputStream.close();
                            // Catches a stream that ended early: 19,999,000 bytes against
                            // sizeBytes 20,000,000 stops here.
                            if (bytesRead != release.sizeBytes) {
                                throw new IOException("DOWNLOAD_SIZE");
                            }
                        } finally {
                            connection.disconnect();
                            checker.connection = null;
                        }
                    }
                    // Runs for both a reused cache file and a fresh download; if it throws, the
                    // error is handled like a download failure.
                    checker.verifyApk(apkFile, release);
                    checker.trackEvent(release.addedAt, "download_verified", "ok");
                    checker.mainHandler.post(new UpdateRunnable(checker, release, 0));
                } catch (Exception error) {
                    // A cancelled run, including the CANCELLED interruption, shows dialog mode 1
                    // and records no error event.
                    if (checker.verifying.get() || checker.finished) {
                        checker.mainHandler.post(new UpdateDialogTask(checker, 1));
                    } else {
                        long addedAt = release.addedAt;
                        String reason = error.getMessage();
                        // Only messages of 3 to 50 capital letters and underscores are reported,
                        // in lowercase: DOWNLOAD_SIZE becomes download_size, while a null or
                        // free-text message is reported as network_or_io.
                        if (reason == null || !reason.matches("[A-Z_]{3,50}")) {
                            reason = "network_or_io";
                        }
                        checker.trackEvent(addedAt, "update_error", reason.toLowerCase(Locale.ROOT));
                        checker.mainHandler.post(new UpdateDialogTask(checker, 0));
                    }
                } catch (Throwable failure) {
                    // Throwables that are not Exceptions still clear the downloading flag before
                    // propagating.
                    checker.downloading.set(false);
                    throw failure;
                }
                checker.downloading.set(false);
                return;
        }
    }
}
