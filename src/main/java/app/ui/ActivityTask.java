/*
 * Runs one of five actions on an activity, picked by mode, with value meaning a generation, an
 * overlay token or a button index depending on the case. Mode 0 loads stored items and posts them
 * to the UI thread through ListPopulateRunnable. Mode 1 hides the overlay only if the token still
 * refers to it. Mode 2 drains queued text through translation and a shared cache, posting each
 * result while its generation is current. Mode 3 shows a toast, and any other mode focuses a
 * Button in buttonRow. Modes 0 and 2 block while they work and hand results to the UI thread with
 * runOnUiThread.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.dispatch.ListPopulateRunnable;
import pe.allerix.iptv.MainActivity;

public final class ActivityTask implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final int value;

    public ActivityTask(MainActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    /**
     * Reads and clears activity.pendingTranslation as one step on the UI thread, so no UI-thread
     * code runs between the read and the reset, and blocks until that step finishes. Returns null
     * if the wait is interrupted or the task throws; the caller treats that like an empty queue.
     */
    private static String takePendingTranslation(final MainActivity activity) {
        FutureTask<String> take = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                String pending = activity.pendingTranslation;
                activity.pendingTranslation = "";
                return pending;
            }
        });
        activity.runOnUiThread(take);
        try {
            return take.get();
        } catch (Exception exception) {
            return null;
        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final int generation = this.value;
                String[] strArr = MainActivity.stringTable;
                // Starts as an empty list, so the UI is still sent a list if loading throws.
                // applyStoredItems only runs when something was loaded.
                ArrayList data = new ArrayList<>();
                try {
                    data = activity.loadStoredItems();
                    if (!data.isEmpty()) {
                        activity.applyStoredItems(data);
                    }
                } catch (Exception exception) {
                }
                activity.runOnUiThread(new ListPopulateRunnable(activity, generation, data, 7));
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                if (!activity.overlayShown) {
                    return;
                }
                int n2 = this.value;
                // A hide is skipped when the overlay is already hidden or was shown again with a
                // different token. For example, a task created with token 5 does nothing once
                // overlayToken has moved to 6.
                if (activity.overlayToken != n2) {
                    return;
                }
                activity.hideOverlay();
                return;
            }
            case 2: {
                final MainActivity activity = this.activity;
                final int generation = this.value;
                String[] strArr = MainActivity.stringTable;
                try {
                    while (true) {
                        String batch = takePendingTranslation(activity);
                        if (batch == null || batch.isEmpty()) {
                            break;
                        }
                        // The language is part of the key, so text cached for one language is not
                        // reused for another.
                        String key = activity.translationLanguage() + "|" + batch;
                        String translated;
                        synchronized (activity.translationCache) {
                            translated = activity.translationCache.get(key);
                        }
                        if (translated == null) {
                            // translated starts as the source text. If translate throws, or
                            // returns null or blank text, the original batch is what gets cached
                            // and shown.
                            translated = batch;
                            try {
                                translated = activity.translate(batch, activity.translationLanguage());
                            }
                            catch (Exception ignored) {
                            }
                            if (translated != null && !translated.trim().isEmpty()) {
                                batch = translated;
                            }
                            // The cache is cleared once it grows past 500 entries.
                            synchronized (activity.translationCache) {
                                if (activity.translationCache.size() > 500) {
                                    activity.translationCache.clear();
                                }
                                // Clearing happens before the put, so after a reset the cache
                                // holds just this entry.
                                activity.translationCache.put(key, batch);
                            }
                            translated = batch;
                        }

                        // Results are posted only while the generation matches
                        // translationGeneration and live_translate is on. A task from an older
                        // generation keeps draining the queue but shows nothing.
                        if (generation == activity.translationGeneration && activity.prefs.prefs.getBoolean("live_translate", false)) {
                            activity.runOnUiThread(new DelayedReloadTask(activity, translated, 10));
                        }
                        try {
                            // Pauses 180 ms between batches; the loop then continues only while
                            // more text is pending.
                            Thread.sleep(180);
                        } catch (Exception exception) {
                        }
                        if (activity.pendingTranslation == null) break;
                        if (activity.pendingTranslation.isEmpty()) break;
                    }
                } finally {
                    // Cleared on every exit, including exceptions, so translationRunning does not
                    // stay set after this worker ends.
                    activity.translationRunning = false;
                }
                return;
            }
            case 3: {
                String[] strArr = MainActivity.stringTable;
                MainActivity activity = this.activity;
                String string = new String("JSON spremljen");
                // The value 40715 selects both the other message and the server-list reload. Any
                // other value just shows the default message.
                if (this.value == 40715) {
                    string = "Lista servera uvezena";
                }
                activity.showToast(string);
                if (this.value == 40715) {
                    activity.reloadServerList();
                }
                return;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                MainActivity activity = this.activity;
                int buttonIndex = 0;
                int childIndex = 0;
                try {
                    // value counts only Button children, zero-based. For children TextView,
                    // Button, Button and value 1, the Button at child index 2 gets focus. If there
                    // are fewer buttons than that, nothing is focused.
                    while (childIndex < activity.buttonRow.getChildCount()) {
                        View child = activity.buttonRow.getChildAt(childIndex);
                        if (child instanceof Button) {
                            if (buttonIndex == this.value) {
                                child.requestFocus();
                                return;
                            }
                            ++buttonIndex;
                        }
                        ++childIndex;
                    }
                } catch (Throwable ignored) {
                    // Failures while moving focus are ignored.
                }
            }
        }
    }
}
