package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Live TV from the home menu against the local replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new IptvServer(0).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** An Xtream account added as the add-source form does, loaded and active. */
    private void addXtream() throws Exception {
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        String id = source.getString("id");
        waitFor("the catalogue", () -> {
            String[] status = main.sourceStatus.get(id);
            return status != null && "1".equals(status[1]);
        });
    }

    /** The clickable view showing text (after its icon), else the first whose text contains it. */
    private static View find(View view, String text, boolean exact) {
        if (view instanceof TextView && view.isShown() && view.isClickable()) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) || shown.endsWith("   " + text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row showing text once it is shown (lists load in the background). */
    private void click(String text) throws Exception {
        View[] view = new View[1];
        waitFor("a row showing " + text, () -> {
            View root = main.getWindow().getDecorView();
            view[0] = find(root, text, true);
            if (view[0] == null) view[0] = find(root, text, false);
            return view[0] != null;
        });
        assertTrue(text + " is clickable", view[0].performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() {
        media.LoadResult item = main.player == null ? null : main.player.getCurrentMediaItem();
        return item == null || item.stream == null ? null : item.stream.uri.toString();
    }

    @Test
    public void aChannelPickedFromItsGroupPlaysItsStream() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/live/demo/demo123/103"));
        assertEquals("Sport Arena", main.currentChannel.name);
    }
}
