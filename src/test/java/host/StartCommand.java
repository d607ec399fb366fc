package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HostRouting;
import server.IptvServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app's launcher activity under Robolectric, the host here, and prints
 * what a person sees after the start and after each step. It plays the host's part only: it starts
 * the activities the app asks for and passes keys, clicks and text to them, as a device would.
 * Steps come from the system property "steps", separated by ";":
 * click=TEXT (the view showing that text, else one whose text contains it), key=NAME (a KeyEvent name without KEYCODE_, e.g. DPAD_DOWN, DPAD_CENTER, BACK, MENU,
 * MEDIA_PLAY_PAUSE, CHANNEL_UP), type=TEXT (into the focused field) and wait=MILLISECONDS.
 * The local replacement server runs meanwhile on the port of the property "server.port" (8080).
 * Left out of the normal test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        AndroidKeyStoreStandIn.install();
        IptvServer server = new IptvServer(Integer.getInteger("server.port", 8080)).start();
        System.out.println("Local server: " + server.getBaseUrl());
        // The radio directory, the assistant's web services, the translator and the subtitle search are answered by the local server.
        HostRouting.install();
        HostRouting.route(pe.allerix.iptv.MainActivity.DEFAULT_RADIO_API_BASE.replaceFirst("^https?://", ""), server.getBaseUrl());
        for (String host : new String[] {"geocoding-api.open-meteo.com", "api.open-meteo.com", "marine-api.open-meteo.com",
                "gutendex.com", "api.duckduckgo.com", "translate.googleapis.com", "api.mymemory.translated.net",
                "www.youtube.com", "www.wikidata.org", "opensubtitles-v3.strem.io", "v3-cinemeta.strem.io"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            start(launch);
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

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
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
        } while (now < end);
    }

    /** Starts what the top activity asked to start and drops activities that finished. */
    private void followActivities() throws ClassNotFoundException {
        while (!stack.isEmpty()) {
            Activity activity = top();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                start(next);
                continue;
            }
            if (next != null) {
                System.out.println("(asks the device to open " + next + ")");
            }
            if (activity.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                stack.peek().resume();
                continue;
            }
            break;
        }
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
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                View root = focusedRoot();
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(down);
                    dialog.dispatchKeyEvent(up);
                } else if (root != null) {
                    activity.dispatchKeyEvent(down);
                    activity.dispatchKeyEvent(up);
                }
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

    private View focusedRoot() {
        return top() == null ? null : top().getWindow().getDecorView();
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
        CharSequence description = view.getContentDescription();
        return description == null ? "" : description.toString();
    }

    private void show(String after) {
        Activity activity = top();
        System.out.println("=== after " + after + ": " + (activity == null ? "no activity" : activity.getClass().getSimpleName()));
        for (View root : roots()) {
            View focused = root.findFocus();
            print(root, focused, 0);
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
        if (!label.isEmpty() || view == focused || (leaf && (view instanceof ImageView || view instanceof ProgressBar))) {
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
