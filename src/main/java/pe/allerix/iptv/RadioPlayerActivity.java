/*
 * Shows a small floating radio player window. onCreate reads the station, its neighbours and an
 * optional station list from intent extras, restores the saved skin, builds a visualizer cover
 * with a status line and four control buttons, then plays the station or finishes when there is no
 * URL. Buttons report to RadioControlListener with codes 0 to 3 and player events to
 * RadioPlayerListener, both sharing this activity's public fields. playStation picks a MIME type
 * from the URL text and hands the item to the player. Back or D-pad left returns the current URL,
 * the dead-link flag and the pass-through country, tag and title extras.
 */
package pe.allerix.iptv;

import L.D_2;
import L.t_2;
import L.v_2;
import L.w;
import L.x_2;
import L.y_2;
import L.z_2;

import U.G_2;
import U.q_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import j3.C_2;
import j3.E_2;
import j3.T_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ui.LanguageUtils;
import app.ui.RadioControlListener;
import app.ui.RadioPlayerListener;
import app.ui.RadioVisualizerView;
import app.ui.TextTranslator;

public class RadioPlayerActivity extends Activity {

/**
 * Maps the seven skin choices, skinIndex 0 to 6, to skin numbers for setSkin; e.g. index 2 selects
 * skin 3, and the button shows index plus one of 7.
 */
public static final int[] SKIN_POSITIONS = new int[] { 0, 1, 3, 5, 6, 8, 9 };

/**
 * Created on the first playStation call and reused for later stations; released in onDestroy.
 */
public G_2 player;
public RadioVisualizerView skinView;

public TextView statusView;
public TextView skinButton;
public TextView prevButton;
public TextView playPauseButton;
public TextView nextButton;

/**
 * Starts true because onCreate begins playback at once; drives the play/pause symbol and the
 * status word.
 */
public boolean playing = true;
public int skinIndex = 0;

public String stationName = "Radio";
public String stationUrl = "";
public String prevName = "";
public String prevUrl = "";
public String nextName = "";
public String nextUrl = "";

public String countryCode = "";
public String tag = "";
public String title = "";
public boolean linkDead = false;
/**
 * Replaced by the intent lists only when both exist, have equal size and are not empty.
 */
public ArrayList stationNames = new ArrayList();
public ArrayList stationUrls = new ArrayList();
/**
 * Kept inside the list range by the clamping in onCreate.
 */
public int stationIndex = 0;

/**
 * Returns b when a is null, empty or only whitespace, otherwise a unchanged and untrimmed; e.g. "
 * " gives b.
 */
public static String firstNonBlank(String a, String b) {
if (a == null || a.trim().isEmpty()) {
return b;
}
return a;
}

@Override
public final void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

// Keeps the screen on while this window is open.
getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

if (getIntent() != null) {
stationName = firstNonBlank(getIntent().getStringExtra("name"), "Radio");
stationUrl = firstNonBlank(getIntent().getStringExtra("url"), "");
prevName = firstNonBlank(getIntent().getStringExtra("prev_name"), "");
prevUrl = firstNonBlank(getIntent().getStringExtra("prev_url"), "");
nextName = firstNonBlank(getIntent().getStringExtra("next_name"), "");
nextUrl = firstNonBlank(getIntent().getStringExtra("next_url"), "");
countryCode = firstNonBlank(getIntent().getStringExtra("radio_country_code"), "");
tag = firstNonBlank(getIntent().getStringExtra("radio_tag"), "");
title = firstNonBlank(getIntent().getStringExtra("radio_title"), "");
ArrayList names = getIntent().getStringArrayListExtra("station_names");
ArrayList urls = getIntent().getStringArrayListExtra("station_urls");
// An accepted list overrides the single name and url extras; the index is clamped, so index 5 with
// three URLs becomes 2 and -1 becomes 0.
if (names != null && urls != null && names.size() == urls.size() && !urls.isEmpty()) {
stationNames = names;
stationUrls = urls;
stationIndex = getIntent().getIntExtra("station_index", 0);
if (stationIndex < 0) stationIndex = 0;
if (stationIndex >= stationUrls.size()) stationIndex = stationUrls.size() - 1;
stationName = (String) stationNames.get(stationIndex);
stationUrl = (String) stationUrls.get(stationIndex);
}
}

android.content.SharedPreferences prefs =
getSharedPreferences("radio_ui_4043", MODE_PRIVATE);

// Clamps the saved position to 0..6 so the SKIN_POSITIONS lookup stays in bounds; a saved 9
// becomes 6.
skinIndex = Math.max(0, Math.min(6, prefs.getInt("skin_pos", 0)));

LinearLayout root = new LinearLayout(this);
root.setOrientation(LinearLayout.VERTICAL);
root.setPadding(dpToPx(8), dpToPx(7), dpToPx(8), dpToPx(7));
root.setBackgroundColor(Color.rgb(4, 5, 9));

FrameLayout cover = new FrameLayout(this);

skinView = new RadioVisualizerView(this);
skinView.setSkin(SKIN_POSITIONS[skinIndex]);
skinView.setLite(true);
skinView.setStation(stationName);
cover.addView(skinView, new FrameLayout.LayoutParams(
FrameLayout.LayoutParams.MATCH_PARENT,
FrameLayout.LayoutParams.MATCH_PARENT));

statusView = new TextView(this);
statusView.setTextColor(Color.WHITE);
statusView.setTextSize(12f);
statusView.setSingleLine(true);
statusView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
statusView.setPadding(dpToPx(7), 0, dpToPx(5), 0);

FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(
FrameLayout.LayoutParams.MATCH_PARENT,
dpToPx(30),
Gravity.BOTTOM);
cover.addView(statusView, statusLp);

// Zero height with weight 1 lets the cover take all height left over after the 40 dp control row.
root.addView(cover, new LinearLayout.LayoutParams(
LinearLayout.LayoutParams.MATCH_PARENT,
0,
1f));

LinearLayout controls = new LinearLayout(this);
controls.setOrientation(LinearLayout.HORIZONTAL);
controls.setGravity(Gravity.CENTER);

prevButton = createControlButton("◀");
playPauseButton = createControlButton("Ⅱ");
nextButton = createControlButton("▶");
skinButton = createControlButton("✦ " + (skinIndex + 1) + "/7");

controls.addView(prevButton, new LinearLayout.LayoutParams(
0, dpToPx(38), 1f));
controls.addView(playPauseButton, new LinearLayout.LayoutParams(
0, dpToPx(38), 1f));
controls.addView(nextButton, new LinearLayout.LayoutParams(
0, dpToPx(38), 1f));
// Weight 1.25 makes the skin button a quarter wider than each of the other three.
controls.addView(skinButton, new LinearLayout.LayoutParams(
0, dpToPx(38), 1.25f));

root.addView(controls, new LinearLayout.LayoutParams(
LinearLayout.LayoutParams.MATCH_PARENT,
dpToPx(40)));

setContentView(root);
// Translation runs after the views are attached, and any failure is ignored so it cannot stop the
// player from opening.
try { TextTranslator.translateTree(this, root); } catch (Throwable ignored) {}

prevButton.setOnClickListener(new RadioControlListener(this, 0));

playPauseButton.setOnClickListener(new RadioControlListener(this, 1));

nextButton.setOnClickListener(new RadioControlListener(this, 2));

skinButton.setOnClickListener(new RadioControlListener(this, 3));

// Labels are set before playback so they are right even when the activity finishes below without
// playing.
updateControls();
updateStatusText();
playPauseButton.requestFocus();

if (stationUrl.isEmpty()) {
finish();
return;
}

playStation(stationUrl, stationName);
}

@Override
public final boolean dispatchKeyEvent(KeyEvent event) {
if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
// Only the first key-down of D-pad left acts as back; every left event, repeats and key-up
// included, is consumed, so left never moves focus.
onBackPressed();
}
return true;
}
return super.dispatchKeyEvent(event);
}

@Override
public final void onBackPressed() {
Intent result = new Intent();
result.putExtra("radio_station_url", stationUrl);
result.putExtra("radio_link_dead", linkDead);
result.putExtra("radio_country_code", countryCode);
result.putExtra("radio_tag", tag);
result.putExtra("radio_title", title);
setResult(RESULT_OK, result);
finish();
}

@Override
public final void onStart() {
super.onStart();
try {
Window w = getWindow();
DisplayMetrics dm = getResources().getDisplayMetrics();
// Sizes the window to 34% by 30% of the screen; at 1920x1080 that is 652x324 px, pinned 18 dp from
// the top-right corner.
w.setLayout((int) (dm.widthPixels * 0.34f),
(int) (dm.heightPixels * 0.30f));
w.setGravity(Gravity.RIGHT | Gravity.TOP);
WindowManager.LayoutParams lp = w.getAttributes();
lp.x = dpToPx(18);
lp.y = dpToPx(18);
w.setAttributes(lp);
} catch (Throwable ignored) {
}
}

@Override
public final void onDestroy() {
// Any failure while releasing the player is ignored, and the field is cleared either way.
try {
if (player != null) {
player.b0();
}
} catch (Throwable ignored) {
}
player = null;
super.onDestroy();
}

@Override
public final boolean onKeyDown(int keyCode, KeyEvent event) {
// The media play/pause key chooses between two player calls based on player.k(), and the key is
// consumed even when no player exists.
if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
if (player != null) {
if (player.k()) {
player.l();
} else {
player.m();
}
}
return true;
}
return super.onKeyDown(keyCode, event);
}

public final TextView createControlButton(String text) {
TextView b = new TextView(this);
b.setText(text);
b.setTextColor(Color.WHITE);
b.setTextSize(16f);
b.setGravity(Gravity.CENTER);
b.setFocusable(true);
b.setClickable(true);
b.setPadding(dpToPx(3), 0, dpToPx(3), 0);
b.setBackgroundResource(android.R.drawable.btn_default);
return b;
}

public final int dpToPx(int dp) {
// Adding 0.5 rounds to the nearest pixel; 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
}

public final boolean hasStationList() {
// A list counts only with more than one station, so a single-entry list leaves prev/next relying
// on prevUrl and nextUrl.
return stationUrls != null && stationNames != null
&& stationUrls.size() > 1 && stationUrls.size() == stationNames.size();
}

public final void updateControls() {
boolean list = hasStationList();
// Null checks let this run before the views exist; a button with neither a list nor its neighbour
// URL is disabled and dimmed to 0.38 alpha.
if (prevButton != null) {
prevButton.setEnabled(list || !prevUrl.isEmpty());
prevButton.setAlpha(list || !prevUrl.isEmpty() ? 1f : 0.38f);
}
if (nextButton != null) {
nextButton.setEnabled(list || !nextUrl.isEmpty());
nextButton.setAlpha(list || !nextUrl.isEmpty() ? 1f : 0.38f);
}
if (playPauseButton != null) {
playPauseButton.setText(playing ? "Ⅱ" : "▶");
}
}

public final void playStation(String url, String name) {
// A blank URL is ignored and leaves the current station, flag and player untouched.
if (url == null || url.trim().isEmpty()) {
return;
}

stationUrl = url;
stationName = firstNonBlank(name, "Radio");
// The dead-link flag is the current station's, so a new station starts without it.
linkDead = false;

if (skinView != null) {
skinView.setStation(stationName);
}

// Any failure while building the media item or starting playback is swallowed; status and controls
// are still refreshed afterwards.
try {
// The player and its event listener are set up once and then reused for every later station.
if (player == null) {
player = new q_2(this).a();
player.m.a(new RadioPlayerListener(this));
}

t_2 fragment = new t_2();

C_2 api = E_2.b;
T_2 parameters = T_2.e;
List extensionRendererModes = Collections.emptyList();
T_2 debugOptions = T_2.e;
w factory = new w();
z_2 scopeConfig = z_2.a;

Uri media_uri = Uri.parse(stationUrl);
// MIME type is chosen from the lowercased URL with the first matching rule winning; e.g.
// ".../live.m3u8?x" is HLS, while "x.mp3?t=1" matches no rule and leaves the type null.
String stream_url = stationUrl.toLowerCase(Locale.ROOT);
String media_type = null;
if (stream_url.contains("cmr-hosting.com/8312")
|| stream_url.endsWith(".mp3") || stream_url.contains(";stream.mp3")) {
media_type = "audio/mpeg";
} else if (stream_url.endsWith(".aac") || stream_url.contains(".adts")) {
media_type = "audio/mp4a-latm";
} else if (stream_url.contains(".m3u8") || stream_url.contains("type=hls")) {
media_type = "application/x-mpegURL";
} else if (stream_url.endsWith(".m4a") || stream_url.endsWith(".mp4")) {
media_type = "audio/mp4";
} else if (stream_url.endsWith(".ogg") || stream_url.endsWith(".opus")) {
media_type = "audio/ogg";
} else if (stream_url.endsWith(".flac")) {
media_type = "audio/flac";
} else if (stream_url.endsWith(".wav")) {
media_type = "audio/wav";
}

y_2 preAdditionalInfo = media_uri != null
? new y_2(media_uri, media_type, null, extensionRendererModes,
null, debugOptions, -9223372036854775807L)
: null;

player.s(new D_2(
"",
new v_2(fragment),
preAdditionalInfo,
new x_2(factory),
L.G_2.B,
scopeConfig));
player.a0();
player.m();

} catch (Throwable ignored) {
}

// Refreshed whether or not playback started.
updateStatusText();
updateControls();
}

public final void updateStatusText() {
    // Returns when the view is not built yet; e.g. playing with a saved language whose base is
    // "hr" shows the station name followed by "SVIRA".
    if (statusView == null) return;
    String state;
    // Croatian, Bosnian and Serbian users get the local wording
    if (playing) {
        Set languages = TextTranslator.SOURCE_STRINGS;
        String language = LanguageUtils.baseLanguage(LanguageUtils.savedLanguage(this));
        state = !"hr".equals(language) && !"bs".equals(language) && !"sr".equals(language) ? "PLAYING" : "SVIRA";
    } else {
        Set languages = TextTranslator.SOURCE_STRINGS;
        String language = LanguageUtils.baseLanguage(LanguageUtils.savedLanguage(this));
        state = !"hr".equals(language) && !"bs".equals(language) && !"sr".equals(language) ? "PAUSED" : "PAUZA";
    }
    statusView.setText("📻  " + stationName + "  •  " + state);
}
}
