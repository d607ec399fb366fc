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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Films and series of the active source, as a user opens them from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {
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

    /** Adds an Xtream account as the form does, waits for its catalogue and goes back home. */
    private void addXtream() throws Exception {
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        String id = source.getString("id");
        waitFor(() -> main.sourceStatus.get(id) != null && "1".equals(main.sourceStatus.get(id)[1]));
        assertEquals("CATALOGUE_OK", main.sourceStatus.get(id)[0]);
        main.showHome();
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; screen: " + texts(main.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View shown(String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(main.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private void click(String text) throws Exception {
        assertTrue(shown(text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() throws Exception {
        waitFor(() -> main.player != null && main.player.getCurrentMediaItem() != null);
        return main.player.getCurrentMediaItem().stream.uri.toString();
    }

    @Test
    public void aFilmOfAnXtreamCategoryPlaysFromItsDetails() throws Exception {
        addXtream();
        click("FILMOVI");
        shown("Action");
        click("Night Chase");
        assertNotNull(shown("Godina: 2021"));
        shown("A courier races");
        click("Pokreni");
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/201.ts", playing());
    }
}
