/*
 * Exports or imports the saved server list and settings through BackupManager. Mode 0 lets one job
 * run at a time via jsonCopyRunning and starts a worker thread that runs a copy of this task in
 * mode 1. The worker picks the operation by code, posts a success or error task to the UI thread
 * and releases the flag when done.
 */
package app.ui;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;

import app.background.net.BackupManager;
import pe.allerix.iptv.MainActivity;

public final class JsonImportTask implements Runnable { public final int mode;
	
	
	 public JsonImportTask(MainActivity mainActivity, int code, Uri uri, int mode) {
	        this.mode = mode;
	        this.activity = mainActivity;
	        this.code = code;
	        this.uri = uri;
	    }
	
	
	public final MainActivity activity;
	public final int code;
	public final Uri uri;

    @Override
  public final void run() {
    switch (mode) {
      case 0: {
        // compareAndSet admits only one job; a second request while one runs just shows a toast.
        if (!activity.jsonCopyRunning.compareAndSet(false, true)) {
          activity.showToast("Kopiranje je u toku");
          return;
        }
        new Thread(new JsonImportTask(activity, code, uri, 1), "Zeta-json-copy").start();
        break;
      }
      default: {
        try {
          // 40714 exports servers and 40713 exports settings; any other code imports.
          if (code == 40714) {
            BackupManager.exportServers(activity, activity.loadSavedSources(), uri);
          } else if (code == 40713) {
            BackupManager.exportSettings(activity, activity.prefs, uri);
          } else {
            JSONArray importedServers = BackupManager.readServerList(activity, uri);
            Map<String, String> importedProfiles = BackupManager.readVerifiedProfilePreferences(activity, uri);
            // Imported servers are merged into the current list rather than replacing it, and the
            // list and profile values are written in one commit.
            JSONArray mergedServers = BackupManager.mergeServers(activity.loadSavedSources(), importedServers);
            EncryptingEditor editor = (EncryptingEditor)activity.prefs.edit();
            editor.putString("saved_sources", mergedServers.toString());
            for (Map.Entry<String, String> entry : importedProfiles.entrySet()) {
              editor.putString(entry.getKey(), entry.getValue());
            }
            if (!editor.commit()) throw new IOException("Lista nije spremljena");
          }
          activity.runOnUiThread(new ActivityTask(activity, code, 3));
          return;
        }
        catch (Exception e) {
          activity.runOnUiThread(new ErrorMessageTask(activity, e, 1));
          return;
        }
        finally {
          // Released in finally, so a failed import or export never leaves the flag set.
          activity.jsonCopyRunning.set(false);
        }
      }
    }
  }
}
