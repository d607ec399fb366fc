/*
 * Packs a kind number and three untyped arguments into one Runnable, so many unrelated deferred
 * actions can share a class. run() switches on kind and casts each argument to the type that
 * branch expects, so the kind and the arguments must match. Branches cover player event dispatch,
 * surface sync, event scheduling through a backend registry, saving list item state, and UI
 * updates. Most activity branches first recheck that the activity and its state still match what
 * was captured when the task was built, and return quietly when they don't. Every kind outside 0
 * to 28 falls into the document-listing branch.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.SurfaceSyncGroup;

import com.google.android.gms.internal.ads.wf;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.b70;
import com.inmobi.media.core.config.models.AdConfig;
import com.inmobi.media.cp;
import com.inmobi.media.fa0;
import com.inmobi.media.gn0;
import com.inmobi.media.ia0;
import com.inmobi.media.l70;
import com.inmobi.media.lo;
import com.inmobi.media.nf0;
import com.inmobi.media.nm0;
import com.inmobi.media.no;
import com.inmobi.media.r3_2;
import com.inmobi.media.u9;
import com.inmobi.media.yf0;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.json.JSONObject;

import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.RadioPlayerActivity;

import playerui.CallbackAdapter;
import backends.Backend;
import collect.ImmutableSequence;
import collect.SequenceBuilder;
import collect.SequenceSnapshot;
import dispatch.Checks;
import app.dispatch.DispatchTask;
import app.player.events.EventDispatcher;
import app.player.events.EventTime;
import events.ListenerEvent;
import events.ScheduledSend;
import events.SurfaceTransactions;
import extras.ScheduleCallback;
import graphics.Transactions;
import guards.CriticalSection;
import images.ImageCallback;
import layout.ItemBinding;
import layout.ItemView;
import layout.ListController;
import layout.PendingUpdate;
import layout.SavedState;
import layout.StateCache;
import layout.StateStore;
import media.PeriodInfo;
import app.format.TrackFormat;
import kotlin.jvm.functions.Function1;
import net.NetworkCall;
import playerui.SyncCallback;
import requests.StreamRequest;
import app.tasks2.DispatchRunnable;
import scheduling.EventScheduler;
import source.MediaPeriodKey;
import kotlin.jvm.internal.Ref;
import store.EventStore;
import sync.SyncGroups;
import app.tasks.SessionController;
import app.background.net.BackgroundManager;
import tracking.PeriodTracker;
import transport.DeliveryContext;
import transport.PendingEvent;
import transports.DecoratingBackend;

import app.ui.CatalogItem;
import app.ui.ChoiceClickListener;
import app.ui.DeferredUiTask;
import app.ui.DialogCancelListener;
import app.ui.DismissHandler;
import app.ui.DocumentListTask;
import app.ui.LoadRequest;
import app.ui.ResumeClickListener;
import app.ui.StationMatch;
import app.ui.StreamSource;
import app.ui.StyledAlertBuilder;

public final class TaggedRunnable implements Runnable {
    /**
     * Picks the branch in run(); values outside 0 to 28 all run the default document-listing
     * branch.
     */
    public final int kind;

    /**
     * The three arguments are untyped, and each branch casts them to its own types, so a wrong
     * combination fails with ClassCastException only when run() executes.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    /** The kind-6 caller's callback: told of the scheduling's outcome (null on success). */
    private ScheduleCallback callback;

    /**
     * Stores the arguments with no checks or casts; the schedule callback is left unset here.
     */
    public TaggedRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Rebuilds the period tracker's queue from the builder's snapshot. The first
                    // entry becomes the playing period and the third argument the reading period,
                    // but only for a non-empty snapshot, so an empty one leaves the earlier
                    // playing and reading periods in place.
                    PlayerCore core = (PlayerCore) this.first;
                    SequenceSnapshot periods = ((SequenceBuilder) this.second).build();
                    EventDispatcher dispatcher = (EventDispatcher) core.eventCollector;
                    PlayerEngine player = dispatcher.player;
                    Objects.requireNonNull(player);
                    PeriodTracker tracker = dispatcher.periodTracker;
                    tracker.queue = ImmutableSequence.copyOf(periods);
                    if (!periods.isEmpty()) {
                        tracker.playingPeriod = (MediaPeriodKey) periods.get(0);
                        MediaPeriodKey readingPeriod = (MediaPeriodKey) this.third;
                        Objects.requireNonNull(readingPeriod);
                        tracker.readingPeriod = readingPeriod;
                    }
                    // The current period is worked out only when unset, from the player, the new
                    // queue, the playing period and the tracker's period; an existing value is
                    // kept even though the queue changed.
                    if ((MediaPeriodKey) tracker.currentPeriod == null) {
                        tracker.currentPeriod = PeriodTracker.findCurrentPeriod(player, (ImmutableSequence) tracker.queue,
                                (MediaPeriodKey) tracker.playingPeriod, tracker.period);
                    }
                    // Runs after the queue and periods are settled, so the timeline update sees
                    // the new values.
                    tracker.updateTimeline(player.currentTimeline());
                    return;
                }
            case 1:
                {
                    SessionController controller = (SessionController) this.first;
                    PlayerEngine player = controller.host.player;
                    // Stores the audio format on the player before notifying, then sends code 1009
                    // with the decoder info from the third argument and a trailing 3.
                    TrackFormat format = player.audioFormat = (TrackFormat) this.second;
                    EventDispatcher dispatcher = player.eventDispatcher;
                    EventTime eventTime = dispatcher.currentEventTime();
                    dispatcher.send(eventTime, 1009, new ListenerEvent(eventTime, format, (DecoderInfo) this.third, 3));
                    return;
                }
            case 2:
                {
                    CallbackAdapter adapter = (CallbackAdapter) this.first;
                    // The root surface control is null when the view has no attached root; then
                    // nothing happens and the third-argument task never runs.
                    AttachedSurfaceControl rootSurfaceControl = ((SurfaceView) this.second).getRootSurfaceControl();
                    if (rootSurfaceControl != null) {
                        SurfaceSyncGroup group = SyncGroups.create();
                        adapter.syncGroup = group;
                        // checkState throws if the group refuses the root control; the
                        // third-argument task runs only once the root is in the group and before
                        // the transaction is applied to it.
                        Checks.checkState(group.add(rootSurfaceControl, new SyncCallback(0)));
                        ((DispatchTask) this.third).run();
                        SurfaceTransactions.apply(rootSurfaceControl, Transactions.create());
                    }
                    return;
                }
            case 3:
                // Cases 3 to 5 forward their three arguments, cast to the listener and value types
                // shown, to static methods of the ads SDK; nothing is checked here.
                UnityAds.a((IUnityAdsShowListener) this.first, (String) this.second, (Throwable) this.third);
                return;
            case 4:
                UnityAds.c((IUnityAdsLoadListener) this.first, (String) this.second, (Throwable) this.third);
                return;
            case 5:
                SdkProperties.a((IUnityAdsInitializationListener) this.first,
                        (UnityAds.UnityAdsInitializationError) this.second, (String) this.third);
                return;
            case 6:
                {
                    DeliveryContext context = (DeliveryContext) this.second;
                    String backendName = context.backendName;
                    PendingEvent event = (PendingEvent) this.third;
                    EventScheduler scheduler = (EventScheduler) this.first;
                    Logger logger = EventScheduler.logger;
                    try {
                        // A name with no registered backend logs a warning and skips the send.
                        // Any exception from the lookup, decoration or scheduling is logged and
                        // passed to the callback, so this case never throws.
                        Backend backend = scheduler.backendRegistry.get(backendName);
                        if (backend == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                            this.callback.onSchedule(new IllegalArgumentException(message));
                        } else {
                            // The registered backend is cast to DecoratingBackend to wrap the
                            // event; a backend of another type throws ClassCastException, which
                            // the catch below logs and reports.
                            PendingEvent decorated = ((DecoratingBackend) backend).decorate(event);
                            CriticalSection guard = scheduler.guard;
                            // The send is wrapped in a kind-1 ScheduledSend and run inside the
                            // scheduler's critical section; the callback gets null only after
                            // runCritical returns normally.
                            ScheduledSend task = new ScheduledSend(1, scheduler, context, decorated);
                            ((EventStore) guard).runCritical(task);
                            this.callback.onSchedule(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        this.callback.onSchedule(e);
                    }
                    return;
                }
            case 7:
                {
                    // Records the key on the pending binding, then saves the item view's state, if
                    // it has one, into the controller's cache under the view's position. This
                    // replaces any earlier entry for that position and marks the controller dirty.
                    Ref.ObjectRef holder = ((PendingUpdate) this.first).holder;
                    String key = (String) this.second;
                    ItemBinding binding = (ItemBinding) holder.element;
                    binding.key = key;
                    ItemView view = (ItemView) this.third;
                    SavedState state = view.savedState();
                    ListController controller = binding.controller;
                    if (state != null) {
                        StateStore store = controller.stateStore;
                        int position = view.position();
                        StateCache cache = store.cache;
                        Integer boxedPosition = position;
                        cache.entries.put(boxedPosition, state);
                        controller.dirty = true;
                    }
                    // Refresh runs whether or not any state was saved.
                    controller.refresh();
                    return;
                }
            case 8:
                {
                    SessionController controller = (SessionController) this.first;
                    PlayerEngine player = controller.host.player;
                    // Mirrors case 1 for video: stores the format on the player first, then sends
                    // code 1017 with a trailing 2.
                    TrackFormat format = player.videoFormat = (TrackFormat) this.second;
                    EventDispatcher dispatcher = player.eventDispatcher;
                    EventTime eventTime = dispatcher.currentEventTime();
                    dispatcher.send(eventTime, 1017, new ListenerEvent(eventTime, format, (DecoderInfo) this.third, 2));
                    return;
                }
            case 9:
                // Cases 9 to 18 likewise hand their three cast arguments to static methods of the
                // ad library classes and do nothing else.
                cp.a((b70) this.first, (cp) this.second, (String) this.third);
                return;
            case 10:
                fa0.a((ia0) this.first, (ImageView) this.second, (ImageCallback) this.third);
                return;
            case 11:
                lo.a((lo) this.first, (no) this.second, (Context) this.third);
                return;
            case 12:
                nf0.a((r3_2) this.first, (nf0) this.second, (InMobiAdRequestStatus) this.third);
                return;
            case 13:
                nf0.a((nf0) this.first, (l70) this.second, (HashMap) this.third);
                return;
            case 14:
                nm0.a((AdConfig.WebAssetCacheConfig) this.first, (nm0) this.second, (Context) this.third);
                return;
            case 15:
                r3_2.a((r3_2) this.first, (NetworkCall) this.second, (Function1) this.third);
                return;
            case 16:
                r3_2.a((r3_2) this.first, (b70) this.second, (String) this.third);
                return;
            case 17:
                u9.a((u9) this.first, (ViewGroup) this.second, (gn0) this.third);
                return;
            case 18:
                yf0.b((InMobiUnifiedIdInterface) this.first, (JSONObject) this.second, (Error) this.third);
                return;
            case 19:
                {
                    wf owner = (wf) this.first;
                    // Wraps the owner and the third-argument task in a kind-22 DispatchRunnable
                    // and posts it to run on the image view's next animation frame, not now.
                    DispatchRunnable task = new DispatchRunnable(22, owner, (DeferredUiTask) this.third);
                    ((ImageView) this.second).postOnAnimation(task);
                    return;
                }
            case 20:
                {
                    LocalMediaActivity activity = (LocalMediaActivity) this.first;
                    boolean destroyed = activity.isDestroyed();
                    Bitmap bitmap = (Bitmap) this.second;
                    // A finishing or destroyed activity gets the bitmap recycled to release its
                    // pixels, since no view will hold it; otherwise the bitmap is kept as the
                    // thumbnail and shown.
                    if (!destroyed && !activity.isFinishing()) {
                        activity.thumbnail = bitmap;
                        ((ImageView) this.third).setImageBitmap(bitmap);
                    } else {
                        bitmap.recycle();
                    }
                    return;
                }
            case 21:
                {
                    MainActivity activity = (MainActivity) this.first;
                    StreamSource source = (StreamSource) this.second;
                    StreamRequest request = (StreamRequest) this.third;
                    // Acts only if the captured source is still the active, unstopped stream and
                    // the player is playing the same URL with playback active; any mismatch means
                    // the stream changed, so the retry is dropped.
                    if (activity.activeStream() == source && !source.stopped) {
                        PlayerEngine player = activity.player;
                        if (player != null && player.isPlaying() && request.url.equals(activity.currentUrl)
                                && activity.isPlaybackActive()) {
                            // With the external transport, it is marked not ready and restarted
                            // with a fixed reason label; otherwise the retry counter goes back to
                            // 0 before reloading, so the reload starts a fresh retry count.
                            if (activity.usesExternalTransport()) {
                                activity.transportReady = false;
                                activity.restartPlayback("V4094 transport retry");
                            } else {
                                activity.retryCount = 0;
                                activity.reloadStream();
                            }
                        }
                    }
                    return;
                }
            case 22:
                {
                    MainActivity activity = (MainActivity) this.first;
                    StationMatch match = (StationMatch) this.second;
                    // A null match announces the query from the third argument and runs the
                    // not-found handler. A match always announces its name but launches the radio
                    // player only for a non-blank URL, with name and url extras. A failed start
                    // shows an error instead of throwing.
                    if (match != null) {
                        String name = match.name;
                        activity.announce("Pronašla sam " + name);
                        String url = match.url;
                        if (url != null && !url.trim().isEmpty()) {
                            try {
                                Intent intent = new Intent(activity, RadioPlayerActivity.class);
                                intent.putExtra("name", name);
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                activity.showError("Radio se nije mogao pokrenuti");
                            }
                        }
                    } else {
                        activity.announce("Nisam pronašla radio " + (String) this.third);
                        activity.handleStationNotFound();
                    }
                    return;
                }
            case 23:
                {
                    MainActivity activity = (MainActivity) this.first;
                    // Focus moves only while the layout is attached and the screen is still the
                    // playback settings screen, so a late run after navigating away does nothing.
                    if (((LinearLayout) this.second).isAttachedToWindow() && "settings_playback".equals(activity.currentScreen)) {
                        ((Spinner) this.third).requestFocus();
                    }
                    return;
                }
            case 24:
                {
                    MainActivity activity = (MainActivity) this.first;
                    CatalogItem item = (CatalogItem) this.second;
                    PlayerEngine expectedPlayer = (PlayerEngine) this.third;
                    // Each guard returns quietly once the state has moved on: the activity must be
                    // alive, the item still selected, the player the same instance, and playback
                    // not on the external transport.
                    if (!activity.isFinishing() && !activity.isDestroyed() && item == activity.selectedItem) {
                        PlayerEngine player = activity.player;
                        if (expectedPlayer == player && item != null && player != null && !activity.usesExternalTransport()) {
                            // An open prompt for the same item ends the task here; one for a
                            // different item is dismissed and replaced.
                            if (activity.resumePromptShown) {
                                if (activity.resumePromptItem == item) {
                                    return;
                                }
                                activity.dismissResumePrompt();
                            }
                            // Prompts only when the resume record belongs to another session or to
                            // another item key.
                            if (activity.resumeSession != activity.session || !activity.resumeKey.equals(activity.resumeKeyOf(item))) {
                                long position = activity.savedPositionOf(item);
                                // For example, a saved 20000 with the player at 30000 returns
                                // below without a prompt, while the player at 0 gets one; saved
                                // values under 15000 never prompt.
                                if (position >= 15000L) {
                                    // Skip the prompt when playback is already near the start
                                    try {
                                        if (activity.player.currentPosition() > 0L && activity.player.currentPosition() <= 60000L) {
                                            return;
                                        }
                                    } catch (Throwable e) {}
                                    // Also reached when reading the position threw. The item is
                                    // recorded as prompted and playback is paused, with any pause
                                    // failure ignored, before the dialog is built.
                                    activity.resumePromptItem = item;
                                    activity.resumePromptShown = true;
                                    try {
                                        activity.player.setPlayWhenReady(false);
                                    } catch (Throwable e) {}
                                    // Uses the episode word when the type is series or the item is
                                    // flagged as an episode, otherwise the film word.
                                    String kindLabel = !"series".equals(item.type) && !item.episode ? "film" : "epizodu";
                                    // The positive button resumes from the saved position and the
                                    // negative button restarts; cancel and dismiss each get their
                                    // own handler.
                                    activity.resumeDialog = new StyledAlertBuilder(activity).setTitle("Nastaviti gledanje?")
                                            .setMessage(com.google.ads.interactivemedia.v3.impl.data.a_2.n("Ovaj ", kindLabel,
                                            " je gledan do ").append(MainActivity.formatDuration(position)).append(".").toString())
                                            .setPositiveButton("\u25b6 Nastavi od " + MainActivity.formatDuration(position),
                                            new ResumeClickListener(activity, item, position))
                                            .setNegativeButton("\u21ba Kreni od po\u010detka", new ChoiceClickListener(3, activity, item))
                                            .setOnCancelListener(new DialogCancelListener(activity, item))
                                            .setOnDismissListener(new DismissHandler(activity, 1))
                                            .show();
                                }
                            }
                        }
                    }
                    return;
                }
            case 25:
                {
                    MainActivity activity = (MainActivity) this.first;
                    // Drops stale list loads. The request must target the current list key, carry
                    // the latest id from the activity's counter and be for the live section, and
                    // the screen must still be a live screen with a content container. For
                    // example, a response with id 4 arriving after the counter reached 5 is
                    // ignored.
                    if (!activity.isDestroyed()) {
                        LoadRequest request = (LoadRequest) this.second;
                        String listKey = activity.currentListKey();
                        if (request.serverKey.equals(listKey)) {
                            int generation = activity.loadRequestIds.get();
                            if (request.id == generation && "live".equals(request.section)
                                    && activity.currentScreen.startsWith("live_") && activity.contentContainer != null) {
                                activity.showSection(MainActivity.buildSection("live", (ArrayList) this.third));
                            }
                        }
                    }
                    return;
                }
            case 26:
                {
                    MainActivity activity = (MainActivity) this.first;
                    // Replaces the content area with a header from the second argument and an
                    // error line built from the third argument's exception, tinted RGB
                    // 230,120,120.
                    activity.contentContainer.removeAllViews();
                    activity.setHeader((String) this.second, "Gre\u0161ka pri u\u010ditavanju");
                    TextView view = activity.makeText(16, MainActivity.describeError((Exception) this.third));
                    view.setTextColor(Color.rgb(230, 120, 120));
                    activity.contentContainer.addView(view);
                    return;
                }
            case 27:
                {
                    Runnable task = (Runnable) this.third;
                    Activity activity = (MainActivity) this.first;
                    AtomicBoolean active = (AtomicBoolean) this.second;
                    // The task runs only while the shared flag is set and the activity is alive;
                    // otherwise it is skipped, not deferred.
                    if (active.get() && !activity.isFinishing() && !activity.isDestroyed()) {
                        // Install a cancel check for this thread while the task runs, then restore the previous one
                        DispatchRunnable cancelCheck = new DispatchRunnable(29, activity, active);
                        ThreadLocal current = BackgroundManager.waitHook;
                        Runnable previous = (Runnable) current.get();
                        current.set(cancelCheck);
                        try {
                            task.run();
                        } finally {
                            // Removing, rather than setting null, leaves no entry on this thread
                            // when there was no earlier hook; nested runs get their outer hook
                            // back.
                            if (previous == null) {
                                current.remove();
                            } else {
                                current.set(previous);
                            }
                        }
                    }
                    return;
                }
            case 28:
                {
                    String listKey = (String) this.third;
                    MainActivity activity = (MainActivity) this.first;
                    ListView listView = (ListView) this.second;
                    // Restores the selection only while the list is attached, the activity still
                    // shows the list named by the third argument, and the adapter is a
                    // BaseAdapter. Any exception is swallowed, so a failed restore is silent.
                    if (listView != null) {
                        try {
                            if (listView.isAttachedToWindow() && listKey.equals(activity.currentListKey())) {
                                ListAdapter adapter = listView.getAdapter();
                                if (adapter instanceof BaseAdapter) {
                                    activity.restoreSelection(listView, (BaseAdapter) adapter, listKey, 6);
                                }
                            }
                        } catch (Throwable e) {}
                    }
                    return;
                }
            default:
                {
                    // Walks the document tree from its root id, gathering entries for the folder
                    // into a fresh list. A failure silently stops the walk, and whatever was
                    // gathered, possibly nothing, is still posted to the UI thread.
                    Uri treeUri = (Uri) this.second;
                    String folder = (String) this.third;
                    MainActivity activity = (MainActivity) this.first;
                    ArrayList list = new ArrayList<>();
                    try {
                        activity.collectDocuments(treeUri, DocumentsContract.getTreeDocumentId(treeUri), folder, list, 0);
                    } catch (Throwable e) {}
                    activity.runOnUiThread(new DocumentListTask(activity, list, folder, 0));
                    return;
                }
        }
    }

    /**
     * Builds a kind-6 task. Scheduler, context and event map to first, second and third; the callback
     * is kept beside them.
     */
    public TaggedRunnable(EventScheduler scheduler, DeliveryContext context, ScheduleCallback callback, PendingEvent event) {
        // Fixes kind at 6 whatever the caller passes; this is the only constructor that sets the
        // callback.
        kind = 6;
        this.first = scheduler;
        second = context;
        this.third = event;
        this.callback = callback;
    }
}
