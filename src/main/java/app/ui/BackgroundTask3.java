/*
 * Runs one of ten branches, chosen by kind, on behalf of MainActivity or LocalMediaActivity, with
 * up to four loosely typed arguments cast back in each branch. Both constructors store the same
 * mapping: the target object goes to s1 and the next three values to s2, s3 and s4; only the
 * parameter order differs. Some branches load or save data and then post the result to the UI
 * thread through runOnUiThread. Others touch views directly, after checking that the activity and
 * views are still in the expected state.
 */
package app.ui;

import app.tasks.DispatchTask;

public final class BackgroundTask3 implements Runnable {
    /**
     * Selects the branch in run. Case 0 casts activity to LocalMediaActivity and every other case
     * casts it to MainActivity, so kind must match the activity passed in.
     */
    public final int kind;
    public final android.app.Activity activity;
    public final Object s1;
    public final Object s2;
    public final Object s3;
    public final Object s4;

    /**
     * Target lands in s1, and first, second and third go to s2 through s4.
     */
    public BackgroundTask3(android.app.Activity activity, Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.s1 = target;
        this.s2 = first;
        this.s3 = second;
        this.s4 = third;
    }

    /**
     * Same field layout as the other constructor, with the target passed last instead of first.
     */
    public BackgroundTask3(pe.allerix.iptv.MainActivity mainActivity, String first, String second, String third, Object target, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.s2 = first;
        this.s3 = second;
        this.s4 = third;
        this.s1 = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
    pe.allerix.iptv.LocalMediaActivity activity = (pe.allerix.iptv.LocalMediaActivity) this.activity;
    // Cleared before the lifecycle check, so a later next/previous request is not blocked even
    // when this one is dropped.
    activity.adjacentLoadStarted = false;
    if (activity.isDestroyed() || activity.isFinishing()) {
        return;
    }
    android.net.Uri uri = (android.net.Uri) this.s1;
    if (uri == null) {
        // A null Uri means no adjacent file was found, so only a short toast is shown.
        android.widget.Toast.makeText(activity, "Nema sljedeće / prethodne datoteke", android.widget.Toast.LENGTH_SHORT).show();
    } else {
        // Progress of the current file is saved before the new instance starts and this one
        // finishes.
        activity.saveProgress();
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the new instance read the content Uri.
        // s2 to s4 carry the name, folder tree and folder id extras.
        activity.startActivity(new android.content.Intent(activity, (Class<?>) pe.allerix.iptv.LocalMediaActivity.class).setData(uri).putExtra("name", (String) this.s2).putExtra("folder_tree", (String) this.s3).putExtra("folder_id", (String) this.s4).addFlags(1));
        activity.finish();
    }
    return;
            case 1:
    String[] stringTable = pe.allerix.iptv.MainActivity.stringTable;
    String key = (String) this.s2;
    pe.allerix.iptv.MainActivity mainActivity = (pe.allerix.iptv.MainActivity) this.activity;
    java.util.ArrayList items = mainActivity.loadItems(key, mainActivity.getListKey(key));
    // An empty result is not saved, but it is still passed on to the UI task.
    if (!items.isEmpty()) {
        mainActivity.saveItems(key, items);
    }
    MediaUiTask mediaUiTask = new MediaUiTask(mainActivity, key, (String) this.s3, items, (String) this.s4, (java.io.File) this.s1);
    // The loaded list and the File from s1 reach the views only through MediaUiTask on the UI
    // thread.
    mainActivity.runOnUiThread(mediaUiTask);
    return;
            case 2:
    pe.allerix.iptv.MainActivity mainActivity2 = (pe.allerix.iptv.MainActivity) this.activity;
    if (mainActivity2.resumed) {
        return;
    }
    android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) this.s1;
    // Only resizes while s1 is still a direct child of s2; a view that has been moved elsewhere is
    // left untouched.
    if (linearLayout.getParent() == ((android.widget.LinearLayout) this.s2)) {
        android.widget.LinearLayout linearLayout2 = (android.widget.LinearLayout) this.s2;
        int availableHeight = Math.max(0, linearLayout2.getHeight() - linearLayout2.getPaddingTop() - linearLayout2.getPaddingBottom());
        // Height is zero before the container has been laid out, so the pass is skipped.
        if (availableHeight == 0) {
            return;
        }
        int heightDp;
        int availableDp = (int) (availableHeight / mainActivity2.getResources().getDisplayMetrics().density);
        // 168 dp are reserved; the rest becomes the height, capped at 112 dp and collapsed to 0
        // below 44 dp. Example: 600 px at density 2 is 300 dp, leaving 132, so the height is 112;
        // 230 dp leaves 62, which is kept; 200 dp leaves 32, giving 0.
        if (availableDp - 168 < 44) {
            heightDp = 0;
        } else {
            heightDp = Math.min(112, availableDp - 168);
        }
        // Below 66 dp the TextView in s3 and ProgressBar in s4 become GONE (8), otherwise VISIBLE
        // (0), so the 62 dp case above hides them.
        int dp = mainActivity2.dp(heightDp);
        ((android.widget.TextView) this.s3).setVisibility(heightDp < 66 ? 8 : 0);
        ((android.widget.ProgressBar) this.s4).setVisibility(heightDp < 66 ? 8 : 0);
        android.view.ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // setLayoutParams is called only on a real change, which avoids a needless layout request.
        if (layoutParams.height != dp) {
            layoutParams.height = dp;
            linearLayout.setLayoutParams(layoutParams);
            return;
        }
        return;
    }
    return;
            case 3:
    pe.allerix.iptv.MainActivity mainActivity3 = (pe.allerix.iptv.MainActivity) this.activity;
    int pending = mainActivity3.pendingSelection;
    android.widget.ListView listView = (android.widget.ListView) this.s1;
    // A pending list position wins only when s1 is still the main list and is attached to a
    // window.
    if (pending >= 0 && listView == mainActivity3.mainListView && listView.isAttachedToWindow()) {
        // Clamped to the last index of the list in s2; with an empty list this yields -1.
        int position = Math.min(mainActivity3.pendingSelection, ((java.util.ArrayList) this.s2).size() - 1);
        // Reset to -1 so the stored position is applied only once.
        mainActivity3.pendingSelection = -1;
        mainActivity3.selectTab(3);
        listView.setSelection(position);
        listView.requestFocus();
        return;
    }
    android.view.View view = (android.view.View) this.s3;
    // The pending focus view is consumed once, and only when it is still the one the activity is
    // waiting for.
    if (view != null && view == mainActivity3.pendingFocusView) {
        mainActivity3.pendingFocusView = null;
        boolean focusList = true;
        // The list takes focus only when the view is attached and either already has focus or,
        // outside TV mode, tab 3 is showing.
        if (!view.isAttachedToWindow() || (!view.hasFocus() && (mainActivity3.isTvMode() || mainActivity3.currentTab != 3))) {
            focusList = false;
        }
        // After focus moves to row 0, the adapter in s4 is refreshed and the view is highlighted.
        if (focusList && listView == mainActivity3.mainListView) {
            listView.setSelection(0);
            listView.requestFocus();
            ((ChannelListAdapter) this.s4).notifyDataSetChanged();
            mainActivity3.highlightView(view);
            return;
        }
    }
    // Fallback for the remaining paths: a list with nothing selected gets row 0.
    if (listView.getSelectedItemPosition() < 0) {
        listView.setSelection(0);
        return;
    }
    return;
            case 4:
    String[] stringTable2 = pe.allerix.iptv.MainActivity.stringTable;
    pe.allerix.iptv.MainActivity mainActivity4 = (pe.allerix.iptv.MainActivity) this.activity;
    android.widget.TextView textView = (android.widget.TextView) this.s1;
    String logoKey = (String) this.s2;
    String logoSource = (String) this.s3;
    if (mainActivity4.canLoadLogo(textView, logoKey, logoSource)) {
        // A recent failure for this key blocks retries until the elapsedRealtime deadline stored
        // in failedUntil has passed.
        Long retryAt = mainActivity4.failedUntil.get(logoKey);
        if (retryAt != null && android.os.SystemClock.elapsedRealtime() < retryAt.longValue()) {
            mainActivity4.showLogoFailed(textView, "failed");
            return;
        }
        java.util.HashMap map = mainActivity4.logoWaiters;
        // An existing waiter list means a load for this key is already running, so this view only
        // joins it.
        java.util.ArrayList waiters = (java.util.ArrayList) map.get(logoKey);
        if (waiters != null) {
            // Weak references keep the queued TextViews from being held alive by the map.
            waiters.add(new java.lang.ref.WeakReference(textView));
            return;
        }
        java.util.ArrayList newWaiters = new java.util.ArrayList();
        newWaiters.add(new java.lang.ref.WeakReference(textView));
        // Registered before submitting, so requests that arrive during the load join this list
        // instead of starting a second load.
        map.put(logoKey, newWaiters);
        try {
            // DispatchTask kind 10 does the fetch, with s4 as its first string argument.
            mainActivity4.logoExecutor.execute(new DispatchTask(mainActivity4, (String) this.s4, logoSource, logoKey, 10));
            return;
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // Without removing the entry, later requests for this key would join a list whose load
            // never runs.
            map.remove(logoKey);
            mainActivity4.showLogoFailed(textView, "failed");
            return;
        }
    }
    return;
            case 5:
    String[] stringTable3 = pe.allerix.iptv.MainActivity.stringTable;
    pe.allerix.iptv.MainActivity mainActivity5 = (pe.allerix.iptv.MainActivity) this.activity;
    // Dropped when the source that started this job is no longer active, or when the activity is
    // going away.
    if (!((String) this.s2).equals(mainActivity5.getActiveSourceId()) || mainActivity5.isFinishing() || mainActivity5.isDestroyed()) {
        return;
    }
    String type = (String) this.s3;
    String streamKey = (String) this.s4;
    boolean isLive = "live".equals(type);
    String currentKey = mainActivity5.currentKey;
    // Live streams match any current key that starts with the stream key; other types need an
    // exact match.
    if (isLive ? currentKey.startsWith(streamKey) : streamKey.equals(currentKey)) {
        mainActivity5.previewContainer.removeAllViews();
        android.widget.ProgressBar progressBar = new android.widget.ProgressBar(mainActivity5);
        mainActivity5.previewContainer.addView(progressBar, new android.widget.LinearLayout.LayoutParams(mainActivity5.dp(44), mainActivity5.dp(44)));
        android.widget.TextView messageView = mainActivity5.createMessageView(14, "Prvo učitavanje nije uspjelo. Player automatski pokušava ponovno…");
        // -7829368 is 0xFF888888, an opaque grey; the -1 below is MATCH_PARENT.
        messageView.setTextColor(-7829368);
        mainActivity5.previewContainer.addView(messageView, new android.widget.LinearLayout.LayoutParams(-1, mainActivity5.dp(48)));
        // The layout in s1 becomes the content view only after the preview has been rebuilt.
        mainActivity5.setContentView((android.widget.LinearLayout) this.s1);
        return;
    }
    return;
            case 6:
    java.util.ArrayList channels = (java.util.ArrayList) this.s1;
    String[] stringTable4 = pe.allerix.iptv.MainActivity.stringTable;
    pe.allerix.iptv.MainActivity mainActivity6 = (pe.allerix.iptv.MainActivity) this.activity;
    mainActivity6.getClass();
    // A failed save is ignored, so the UI update below is still posted.
    try {
        mainActivity6.saveChannels(channels);
    } catch (Exception ignored) {
    }
    // Note the argument order: s2, then the list in s4, then s3.
    mainActivity6.runOnUiThread(new MainActivityTask(mainActivity6, 3, (String) this.s2, (java.util.ArrayList) this.s4, (String) this.s3));
    return;
            case 7:
    pe.allerix.iptv.MainActivity mainActivity7 = (pe.allerix.iptv.MainActivity) this.activity;
    String portalId = (String) this.s2;
    String portal = (String) this.s3;
    String macAddress = (String) this.s4;
    String workingApi = (String) this.s1;
    String[] stringTable5 = pe.allerix.iptv.MainActivity.stringTable;
    // Skipped once the activity is destroyed or shutting down.
    if (mainActivity7.isDestroyed() || mainActivity7.shuttingDown) {
        return;
    }
    try {
        org.json.JSONArray portals = mainActivity7.loadSavedSources();
        for (int index = 0; index < portals.length(); index++) {
            org.json.JSONObject entry = portals.optJSONObject(index);
            // Only a saved source with the same id and type mac is considered; the method returns
            // at the first such entry.
            if (entry != null && portalId.equals(entry.optString("id", "")) && "mac".equals(entry.optString("type", ""))) {
                // If the stored portal and MAC no longer give the same macKey, the result belongs
                // to older credentials and is discarded.
                if (!pe.allerix.iptv.MainActivity.macKey(portal, macAddress).equals(pe.allerix.iptv.MainActivity.macKey(entry.optString("mac_portal", ""), entry.optString("mac_address", "")))) {
                    return;
                }
                // Sources are rewritten only when the working API actually changed.
                if (!workingApi.equals(entry.optString("mac_working_api", ""))) {
                    entry.put("mac_working_api", workingApi);
                    mainActivity7.saveSources(portals);
                }
                // For the active source, the value is also mirrored into prefs through the
                // EncryptingEditor.
                if (portalId.equals(mainActivity7.getActiveSourceId())) {
                    EncryptingEditor editor = (EncryptingEditor) mainActivity7.prefs.edit();
                    editor.putString("mac_working_api", workingApi);
                    editor.apply();
                    return;
                }
                return;
            }
        }
        // No match leaves everything unchanged; any JSON or storage error ends the job in the same
        // silent way.
        return;
    } catch (Exception ignored) {
        return;
    }
            case 8:
    Channel channel = (Channel) this.s1;
    String baseKey = (String) this.s2;
    String cacheId = (String) this.s3;
    java.util.ArrayList existing = (java.util.ArrayList) this.s4;
    String[] stringTable6 = pe.allerix.iptv.MainActivity.stringTable;
    pe.allerix.iptv.MainActivity mainActivity8 = (pe.allerix.iptv.MainActivity) this.activity;
    mainActivity8.getClass();
    DispatchTask uiTask = null;
    try {
        // The first 10 characters of payload are skipped. Flag 10 is URL_SAFE | NO_WRAP, and the
        // decoded bytes are read as UTF-8.
        String decoded = new String(android.util.Base64.decode(channel.payload.substring(10), 10), java.nio.charset.StandardCharsets.UTF_8);
        // Payloads that carry escaped backslash-n sequences instead of real line breaks are
        // converted first.
        if (!decoded.contains("\n") && decoded.contains("\\n")) {
            decoded = decoded.replace("\\n", "\n");
        }
        // Limit -1 keeps trailing empty strings, so three values followed by a final newline give
        // four entries and pass the check below.
        String[] lines = decoded.split("\n", -1);
        if (lines.length < 4) {
            throw new java.io.IOException("Neispravan zapis serije");
        }
        String first = lines[0];
        String second = lines[1];
        String third = lines[2];
        Channel channel2 = (Channel) this.s1;
        String altTitle = channel2.altTitle;
        // The series key uses altTitle when it is non-empty and falls back to title otherwise.
        java.util.ArrayList episodes = mainActivity8.fetchSeries(first, second, third, pe.allerix.iptv.MainActivity.makeSeriesKey(baseKey, (altTitle == null || altTitle.isEmpty()) ? channel2.title : channel2.altTitle), channel2.groupId, cacheId);
        // Only a non-empty episode list is cached.
        if (!episodes.isEmpty()) {
            mainActivity8.cacheSeries(mainActivity8.seriesCacheKey(cacheId, (Channel) this.s1), episodes);
        }
        // A UI task is built only when existing is empty; otherwise the fetch just refreshes the
        // cache.
        if (existing.isEmpty()) {
            Channel channel3 = (Channel) this.s1;
            uiTask = new DispatchTask(mainActivity8, channel3, cacheId, episodes, 8);
        }
    } catch (Exception e) {
        if (existing.isEmpty()) {
            Channel channel4 = (Channel) this.s1;
            // Kind 9 receives the exception together with baseKey, unlike kind 8, which gets
            // cacheId and the episodes.
            uiTask = new DispatchTask(mainActivity8, channel4, baseKey, e, 9);
        }
    }
    if (uiTask != null) {
        mainActivity8.runOnUiThread(uiTask);
        return;
    }
    return;
            default:
    // Any other kind passes the list view and the three values straight to fillList.
    pe.allerix.iptv.MainActivity.fillList((pe.allerix.iptv.MainActivity) this.activity, (android.widget.ListView) this.s1, (String) this.s2, (java.util.ArrayList) this.s3, (java.util.ArrayList) this.s4);
    return;
        }
    }
}
