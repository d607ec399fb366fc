/*
 * Runs the player end to end against a local IptvServer. Before each test a new MainActivity is
 * built; the tests add an Xtream source, reach channels by clicking visible labels and wait for
 * playback state 3. waitFor drives the main looper by the real time that passes, so the player's
 * timers keep pace with a server that streams in real time. The tests cover a Layer II audio
 * channel and its language switch, a channel whose connection drops, bandwidth-driven quality
 * steps and HLS playlist renewal. After each test the activity's work is ended before the server
 * stops.
 */
package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.AndroidKeyStoreStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pe.allerix.iptv.MainActivity;
import server.IptvServer;

/** The app's player plug-ins, each on a stream of the local server played through MainActivity's player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPathsTest {
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        server = new IptvServer(0).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        pe.allerix.iptv.FilmsTest.endWork(main);
        server.stop();
    }

    /** Runs the main looper as real time passes (so the player's clock keeps pace with the server's) until done. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms, then idles the looper for the wall time since the previous pass,
        // e.g. a pass that took 23 ms idles 23 ms. The done check runs before the first sleep, so
        // a condition that is already true returns at once, and 90 s without it fails the test.
        for (long start = System.currentTimeMillis(), last = start, now; !done.getAsBoolean(); last = now) {
            Thread.sleep(20);
            now = System.currentTimeMillis();
            assertTrue("timed out waiting for " + what, now < start + 90000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        }
    }

    /** An Xtream account added as the add-source form does, loaded and active. */
    private void addXtream() throws Exception {
        org.json.JSONObject source = new org.json.JSONObject().put("type", "xtream")
                .put("xt_server", server.getBaseUrl()).put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        // addSource must have written an id into the JSON object passed to it. The wait then polls
        // sourceStatus until element 1 of that id's entry is "1".
        String id = source.getString("id");
        waitFor("the catalogue", () -> main.sourceStatus.get(id) != null && "1".equals(main.sourceStatus.get(id)[1]));
    }

    /**
     * Depth-first search for the first shown, clickable TextView whose text contains the label.
     * Because it matches substrings, a label such as "TV" hits the first view in tree order that
     * contains it.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.isClickable()
                && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void click(String text) throws Exception {
        waitFor(text, () -> find(main.getWindow().getDecorView(), text) != null);
        // The view is looked up again because waitFor keeps no result. Idling afterwards lets the
        // work the click posted run before the next step.
        find(main.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a live channel picked from its group, as a viewer does. */
    private void watch(String group, String channel) throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click(group);
        click(channel);
        waitFor("playback", () -> main.player != null && main.player.getPlaybackState() == 3);
    }

    private String selectedLanguage() {
        // Only the first track of each group is checked; the method returns null when no group has
        // it selected.
        for (media.TrackGroup2 group : main.player.currentTracks.groups) {
            if (group.selected[0]) return group.getFormat(0).language;
        }
        return null;
    }

    @Test
    public void aLayerTwoChannelIsDemuxedDecodedAndItsAudioLanguageSwitched() throws Exception {
        watch("News", "Dva Jezika");
        // Relies on the audio renderer being the last entry in the player's renderer array.
        MpegAudioRenderer renderer = (MpegAudioRenderer) main.player.renderers[main.player.renderers.length - 1];
        waitFor("PCM in the sink", () -> renderer.audioSink.pcmFrames > 0);
        assertEquals("audio/mpeg-L2", renderer.inputFormat.sampleMimeType);
        assertEquals(2, main.player.currentTracks.groups.size());
        assertEquals("hrv", selectedLanguage());

        main.showControls();
        // Control view 1 opens a dialog listing the two audio tracks, and item 1 is the one that
        // switches to English.
        main.controlViews.get(1).performClick();
        android.app.AlertDialog audio = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, audio.getListView().getAdapter().getCount());
        shadowOf(audio).clickOnItem(1);
        waitFor("English", () -> "eng".equals(selectedLanguage()));
        // Counting frames again after the switch shows that the English track is actually decoded,
        // not just selected.
        long frames = renderer.audioSink.pcmFrames;
        waitFor("English PCM", () -> renderer.audioSink.pcmFrames > frames);
    }

    @Test
    public void aLiveChannelThatDropsItsConnectionPlaysOnPastTheDrops() throws Exception {
        watch("News", "Storm Live");
        assertTrue(main.streamDataSource() instanceof TsResilientDataSource);
        // The server breaks the connection every 20 s; TsResilientDataSource reconnects where the counters line up.
        waitFor("45 s of the channel", () -> main.player.getCurrentPosition() > 45000);
        assertEquals(3, main.player.getPlaybackState());
        assertTrue(main.player.getBufferedDuration() > 3000);
    }

    @Test
    public void measuredBandwidthStepsTheVideoQualityDown() throws Exception {
        watch("News", "News One");
        // The live stream comes at its own pace (128 kbit/s): the meter's slow samples lower the quality.
        waitFor("a lower quality", () -> main.autoQualityStep > 0);
        // A bitrate cap below Integer.MAX_VALUE shows the quality step reached the track selector.
        assertTrue(main.trackSelector.getParameters().maxVideoBitrate < Integer.MAX_VALUE);
    }

    @Test
    public void anHlsChannelPlaysOnThroughItsRefreshedPlaylists() throws Exception {
        String url = server.getBaseUrl() + "/live/demo/demo123/101.m3u8";
        // The channel is set directly rather than through the catalogue, so this test needs no
        // Xtream source.
        main.currentChannel = new app.ui.Channel("News One", url);
        main.playUrl(url);
        waitFor("10 s of the channel", () -> main.player.getCurrentPosition() > 10000);
        assertEquals(3, main.player.getPlaybackState());
        // The player's refreshed media playlists reach PlaylistRenewer, which can then renew their segments' links.
        assertTrue(main.playlistRenewer.renewalEnabled && main.playlistRenewer.segmentUrlCache.size() > 3);
    }
}
