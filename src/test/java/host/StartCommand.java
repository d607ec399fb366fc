package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.HostRouting;
import server.IptvServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app's launcher activity under Robolectric, the host here, and prints
 * what a person sees after the start and after each step. It plays the device's part only: it starts
 * the activities the app asks for, hands their results back, serves the device's storage, document
 * picker, surfaces, speech engine and MediaPlayer, and passes keys, clicks and text, as a device would.
 * Steps come from the system property "steps", separated by ";": click=TEXT (the view showing that
 * text, else one whose text contains it), longclick=TEXT, key=NAME (a KeyEvent name without
 * KEYCODE_), type=TEXT (into the focused field), wait=MILLISECONDS, pick=PATH (answers the document
 * picker), restart (the launcher again after the app closed) and reclaim (the system takes the
 * shown player's decoder). Properties: server.port (8080), storage (the device's storage folder) and
 * qualifiers (the screen; a TV box by default). Left out of the normal test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {
    private final ArrayDeque<Entry> stack = new ArrayDeque<>();
    private Intent launch;
    private final Set<Object> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
    private TextToSpeech speech;
    private final List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();
    private int spoken;

    @Test
    public void run() throws Exception {
        AndroidKeyStoreStandIn.install();
        // The screen: a TV box unless -Dqualifiers= names another device; a TV has the leanback feature and no touch screen.
        String qualifiers = System.getProperty("qualifiers", "");
        RuntimeEnvironment.setQualifiers(qualifiers.isEmpty() ? "w960dp-h540dp-land-television-notouch-dpad" : qualifiers);
        boolean tv = RuntimeEnvironment.getQualifiers().contains("television");
        System.out.println("Screen: " + RuntimeEnvironment.getQualifiers());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv);
        // The device's storage, served by its documents provider: the folder of -Dstorage (else an empty one).
        String storage = System.getProperty("storage", "");
        StorageProvider.root = (storage.isEmpty() ? Files.createTempDirectory("storage").toFile() : new File(storage)).getAbsoluteFile();
        ProviderInfo storageInfo = new ProviderInfo();
        storageInfo.authority = StorageProvider.AUTHORITY;
        Robolectric.buildContentProvider(StorageProvider.class).create(storageInfo);
        // The device's MediaPlayer prepares what it can read (a stream of the local server, a file or document).
        ShadowMediaPlayer.setMediaInfoProvider(StartCommand::probe);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(shadow));
        IptvServer server = new IptvServer(Integer.getInteger("server.port", 8080)).start();
        System.out.println("Local server: " + server.getBaseUrl());
        // The radio directory and the fixed stations' servers, the assistant's web services and search pages, the translator,
        // the subtitle search and the update catalogue are answered by the local server.
        HostRouting.install();
        HostRouting.route(pe.allerix.iptv.MainActivity.DEFAULT_RADIO_API_BASE.replaceFirst("^https?://", ""), server.getBaseUrl());
        for (String host : new String[] {"geocoding-api.open-meteo.com", "api.open-meteo.com", "marine-api.open-meteo.com",
                "gutendex.com", "api.duckduckgo.com", "translate.googleapis.com", "api.mymemory.translated.net",
                "www.youtube.com", "www.wikidata.org", "opensubtitles-v3.strem.io", "v3-cinemeta.strem.io",
                "updates.example", "player-service.example", "html.duckduckgo.com", "www.bing.com", "www.google.com",
                "www.bajke.in.rs", "stream.leftor.com", "cmr-hosting.com"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        // The station whose backup server the code names by its IP address: the setting points it here.
        RuntimeEnvironment.getApplication().getSharedPreferences("gold_groups_settings", 0).edit()
                .putString("radio_puls_backup_url", server.getBaseUrl() + "/8312/stream").commit();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            this.launch = launch;
            start(launch, null, -1);
            settle(500);
            show("start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) continue;
                perform(step.trim());
                settle(300);
                show(step.trim());
            }
        } finally {
            server.stop();
        }
    }

    /** An activity the host runs (controller), or another app's screen it shows (null: the document picker). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final Intent request;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent request, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private void start(Intent intent, Entry caller, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (caller != null) caller.controller.pause();
        Entry entry = new Entry(Robolectric.buildActivity(type, intent).setup(), caller, intent, requestCode);
        stack.push(entry);
        // A screen that covers its caller stops it; a floating one (a dialog theme) leaves it paused.
        if (caller != null && !entry.controller.get().getWindow().isFloating()) {
            caller.controller.stop();
            caller.stopped = true;
        }
    }

    /** The activity on top; the document picker, when open, covers it. */
    private Activity top() {
        for (Entry entry : stack) {
            if (entry.controller != null) return entry.controller.get();
        }
        return null;
    }

    private Entry picker() {
        return stack.isEmpty() || stack.peek().controller != null ? null : stack.peek();
    }

    /** Runs the main looper for a while in real time (its clock moves as much as real time), so work on background
     *  threads lands too. */
    private void settle(long millis) throws Exception {
        long now = System.currentTimeMillis();
        long end = now + millis;
        do {
            Thread.sleep(20);
            long last = now;
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            followActivities();
            serveSurfacesAndSpeech();
        } while (now < end);
    }

    /**
     * Starts what the app asked to start (its own activities; the document picker for the device's
     * OPEN_DOCUMENT(_TREE)/CREATE_DOCUMENT requests), and drops activities that finished, handing
     * the result of one started for a result to its caller.
     */
    private void followActivities() throws ClassNotFoundException {
        while (!stack.isEmpty()) {
            Entry topEntry = stack.peek();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
            int requestCode = asked != null && asked.intent == next ? asked.requestCode : -1;
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next, topEntry, requestCode);
                continue;
            }
            if (next != null && requestCode >= 0 && next.getAction() != null && next.getAction().contains("_DOCUMENT")) {
                System.out.println("(the device's document picker opens for " + next.getAction() + ": pick=PATH answers)");
                topEntry.controller.pause().stop();
                topEntry.stopped = true;
                stack.push(new Entry(null, topEntry, next, requestCode));
                continue;
            }
            if (next != null) {
                System.out.println("(asks the device to open " + next + ")");
                continue;
            }
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry != topEntry && entry.controller != null && entry.controller.get().isFinishing()) {
                    stack.remove(entry);
                    if (!entry.stopped) entry.controller.stop();
                    entry.controller.destroy();
                }
            }
            if (topEntry.controller != null && topEntry.controller.get().isFinishing()) {
                finished(stack.pop(), shadowOf(topEntry.controller.get()).getResultCode(),
                        shadowOf(topEntry.controller.get()).getResultIntent());
                continue;
            }
            break;
        }
    }

    /** A screen closed: its caller comes back (restarted if stopped), gets the result it asked for, and resumes. */
    private void finished(Entry done, int resultCode, Intent data) {
        if (done.controller != null) done.controller.pause();
        Entry caller = done.caller;
        if (caller != null && stack.contains(caller) && !caller.controller.get().isFinishing()) {
            if (caller.stopped) caller.controller.restart();
            caller.stopped = false;
            if (done.requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(done.request, resultCode, data);
            }
            caller.controller.resume();
        }
        if (done.controller != null) done.controller.stop().destroy();
        if (stack.isEmpty()) System.out.println("(the app closed)");
    }

    private void perform(String step) throws Exception {
        int eq = step.indexOf('=');
        String verb = eq < 0 ? step : step.substring(0, eq);
        String arg = eq < 0 ? "" : step.substring(eq + 1);
        Activity activity = top();
        switch (verb) {
            case "click": {
                View view = find(roots(), arg);
                if (view == null) {
                    System.out.println("(no visible view shows \"" + arg + "\")");
                    return;
                }
                click(view);
                return;
            }
            case "longclick": {
                View view = find(roots(), arg);
                if (view == null) {
                    System.out.println("(no visible view shows \"" + arg + "\")");
                    return;
                }
                longClick(view);
                return;
            }
            case "key": {
                // Through the window as on a device: the focused window's views and activity first; a D-pad
                // key none of them takes moves the focus (ViewRootImpl's focus navigation).
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                if (picker() != null) {
                    // Keys go to the document picker; BACK closes it unanswered.
                    if (code == KeyEvent.KEYCODE_BACK) pick("");
                    return;
                }
                View root = roots().isEmpty() ? null : roots().get(0);
                if (root == null) return;
                long now = SystemClock.uptimeMillis();
                if (!root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))) {
                    moveFocus(root, code);
                }
                root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                return;
            }
            case "pick": {
                pick(arg);
                return;
            }
            case "reclaim": {
                // The system takes the decoder of the film shown (Media3 then reports error 4006).
                app.playerui.E_2 shown = playerView(roots());
                if (shown == null || !(shown.getPlayer() instanceof app.player.Player)) {
                    System.out.println("(no player is shown)");
                    return;
                }
                ((app.player.Player) shown.getPlayer()).reclaimDecoder();
                return;
            }
            case "restart": {
                if (top() != null) {
                    System.out.println("(the app is still open)");
                    return;
                }
                start(new Intent(launch), null, -1);
                return;
            }
            case "type": {
                View focused = focusedView();
                if (focused instanceof EditText) {
                    ((EditText) focused).append(arg);
                } else {
                    System.out.println("(no text field has focus)");
                }
                return;
            }
            case "wait":
                settle(Long.parseLong(arg));
                return;
            default:
                System.out.println("(unknown step \"" + step + "\")");
        }
    }

    /** Answers the pending document request with the file or folder PATH of the storage (a new file for CREATE_DOCUMENT); an empty PATH cancels. */
    private void pick(String path) throws IOException {
        Entry picker = picker();
        if (picker == null) {
            System.out.println("(no document picker is open)");
            return;
        }
        if (path.isEmpty()) {
            stack.pop();
            finished(picker, Activity.RESULT_CANCELED, null);
            return;
        }
        String action = picker.request.getAction();
        File file = new File(StorageProvider.root, path);
        if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            if (file.isDirectory()) file = new File(file, picker.request.getStringExtra(Intent.EXTRA_TITLE));
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        if (!file.exists() || Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action) != file.isDirectory()) {
            System.out.println("(the storage has no " + (file.isDirectory() ? "file " : "folder ") + path + ")");
            return;
        }
        String id = StorageProvider.documentId(file);
        Intent data = new Intent().setData(Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)
                ? DocumentsContract.buildTreeDocumentUri(StorageProvider.AUTHORITY, id)
                : DocumentsContract.buildDocumentUri(StorageProvider.AUTHORITY, id))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        stack.pop();
        finished(picker, Activity.RESULT_OK, data);
    }

    /** ViewRootImpl's focus navigation: the next focusable view in the key's direction takes the focus. */
    private static void moveFocus(View root, int code) {
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_TAB ? View.FOCUS_FORWARD : 0;
        View focused = root.findFocus();
        if (direction == 0) return;
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            ((ViewGroup) root).offsetDescendantRectToMyCoords(focused, rect);
            ((ViewGroup) root).offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) return;
        }
        root.dispatchUnhandledMove(focused, direction);
    }

    /**
     * The device's parts that run by themselves: each new surface is created (its holder's
     * callbacks) and a removed one destroyed; the speech engine comes up and says what is asked
     * (it reports each utterance done by itself).
     */
    private void serveSurfacesAndSpeech() {
        List<SurfaceView> shown = new ArrayList<>();
        for (View root : roots()) collect(root, SurfaceView.class, shown);
        for (Object each : surfaces.toArray()) {
            SurfaceView view = (SurfaceView) each;
            if (!view.isAttachedToWindow()) {
                surfaces.remove(view);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) callback.surfaceDestroyed(view.getHolder());
            }
        }
        for (SurfaceView view : shown) {
            if (!surfaces.add(view)) continue;
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
                callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && engine != speech) {
            speech = engine;
            spoken = 0;
            for (String tag : new String[] {"hr", "sr", "bs", "en", "de"}) ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(tag));
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        if (speech != null) {
            List<String> said = shadowOf(speech).getSpokenTextList();
            for (; spoken < said.size(); spoken++) System.out.println("(says: " + said.get(spoken).replace('\n', ' ') + ")");
        }
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static app.playerui.E_2 playerView(List<View> roots) {
        List<app.playerui.E_2> found = new ArrayList<>();
        for (View root : roots) collect(root, app.playerui.E_2.class, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The device's MediaPlayer: it prepares a source that it can open and read. */
    private static ShadowMediaPlayer.MediaInfo probe(org.robolectric.shadows.util.DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        try {
            InputStream in = uri.startsWith("http") ? new URL(uri).openStream()
                    : RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri));
            try (InputStream stream = in) {
                if (stream.read() < 0) return null;
            }
            return new ShadowMediaPlayer.MediaInfo(6 * 3600 * 1000, 300);
        } catch (IOException | RuntimeException unreadable) {
            return null;
        }
    }

    private void longClick(View view) {
        View target = view;
        while (target != null && !target.isLongClickable() && !(target.getParent() instanceof AdapterView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target != null && target.getParent() instanceof AdapterView && !target.isLongClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
            }
            return;
        }
        (target == null ? view : target).performLongClick();
    }

    private void click(View view) {
        View target = view;
        while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target != null && target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
            return;
        }
        (target == null ? view : target).performClick();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View focusedView() {
        for (View root : roots()) {
            View focused = root.findFocus();
            if (focused != null) return focused;
        }
        return null;
    }

    /** The view showing exactly that text, else the first whose text contains it. */
    private static View find(List<View> roots, String text) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots) {
                View found = find(root, text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) return null;
        String label = label(view).trim();
        if (exact ? text.equals(label) : !label.isEmpty() && label.contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String label(View view) {
        if (view instanceof EditText) {
            CharSequence text = ((EditText) view).getText();
            CharSequence hint = ((EditText) view).getHint();
            return text.length() > 0 ? text.toString() : hint == null ? "" : hint.toString();
        }
        if (view instanceof TextView) return String.valueOf(((TextView) view).getText());
        if (view instanceof androidx.media3.ui.SubtitleView) {
            StringBuilder shown = new StringBuilder();
            for (Object cue : ((androidx.media3.ui.SubtitleView) view).cues) {
                if (cue instanceof text.Cue) shown.append(shown.length() == 0 ? "" : " / ").append(((text.Cue) cue).text);
            }
            return shown.toString();
        }
        CharSequence description = view.getContentDescription();
        return description == null ? "" : description.toString();
    }

    private void show(String after) {
        Activity activity = top();
        if (picker() != null) System.out.println("(the device's document picker is open)");
        System.out.println("=== after " + after + ": " + (activity == null ? "no activity" : activity.getClass().getSimpleName()));
        for (View root : roots()) {
            View focused = root.findFocus();
            print(root, focused, 0);
        }
        for (ShadowMediaPlayer player : mediaPlayers) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                System.out.println("(the device's MediaPlayer plays " + ReflectionHelpers.getField(player.getDataSource(), "dataSource") + ")");
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void print(View view, View focused, int depth) {
        if (!view.isShown()) return;
        String label = label(view);
        boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
        if (!label.isEmpty() || view == focused || (leaf && (view instanceof ImageView || view instanceof ProgressBar || view instanceof SurfaceView))) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) line.append("  ");
            line.append(view.getClass().getSimpleName());
            if (!label.isEmpty()) line.append(" \"").append(label.replace('\n', ' ')).append('"');
            if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            if (view == focused) line.append("  <focus>");
            System.out.println(line);
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), focused, depth);
            }
        }
    }
}
