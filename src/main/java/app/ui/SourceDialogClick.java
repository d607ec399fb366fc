/*
 * Handles confirmation clicks for three dialogs, chosen by kind, with target and payload cast to
 * that kind's types. Kind 1 starts a backup restore on a background thread unless one is already
 * running. Kind 0 deletes a saved source. If that source was the active one, it wipes the
 * connection preferences and opens the first remaining source. Any other kind stores a "remind
 * later" timestamp for an update.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tasks2.DispatchRunnable;
import pe.allerix.iptv.MainActivity;

public final class SourceDialogClick implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;
	public final Object payload;

	public SourceDialogClick(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Object target = this.target;
		Object payload = this.payload;
		switch (kind) {
		case 1: {
			MainActivity a = (MainActivity) target;
			// The atomic compare-and-set lets only one restore start; a second tap just shows a
			// toast.
			if (!a.restoreInProgress.compareAndSet(false, true)) {
				a.showToast("Sačekajte završetak kopiranja");
				break;
			}
			new Thread(new DispatchRunnable(26, a, (Uri) payload), "GG-restore").start();
			break;
		}
		case 0: {
			MainActivity a = (MainActivity) target;
			// A missing id becomes an empty string, which is then used for both removal and
			// filtering.
			String id = ((JSONObject) payload).optString("id", "");
			a.removeSource(id);
			JSONArray old = a.loadSavedSources(), updated = new JSONArray();
			for (int i = 0; i < old.length(); i++) {
				JSONObject item = old.optJSONObject(i);
				// Null entries are dropped along with the removed source.
				if (item != null && !id.equals(item.optString("id"))) updated.put(item);
			}
			a.saveSources(updated);
			String active = a.prefs.getString("active_source_id", "");
			// Only deleting the active source clears the stored connection keys, including the
			// active id itself.
			if (id.equals(active)) {
				EncryptingEditor editor = (EncryptingEditor) a.prefs.edit();
				for (String key : new String[]{"source_type","source_name","m3u_url","xt_server","xt_user","xt_pass","mac_portal","mac_address","mac_working_api","mag_id1","mag_id2","mag_serial","mag_key","active_source_id"}) editor.remove(key);
				editor.apply();
				// When another source remains, opening it replaces the refresh below; otherwise
				// the UI refreshes with no active source.
				if (updated.length() > 0) {
					JSONObject first = updated.optJSONObject(0);
					if (first != null) {
						a.openSource(first, false);
						break;
					}
				}
			}
			a.refreshAfterSourceChange();
			break;
		}
		default:
			((UpdateChecker) target).prefs.edit().putLong("later_" + ((StreamInfo) payload).addedAt, System.currentTimeMillis()).apply();
			break;
		}
	}
}
