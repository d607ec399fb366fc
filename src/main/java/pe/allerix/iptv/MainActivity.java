package pe.allerix.iptv;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.background.net.BackgroundManager;
import app.background.net.BackupManager;
import app.ui.Channel;
import app.ui.ErrorMessageTask;
import app.ui.EncryptedPreferences;
import app.ui.InsetsPaddingListener;

/**
 * The app's single screen host. Every screen is built in code into one root: an optional side
 * menu of the main sections and a column holding the header and the screen's content. Screens
 * replace each other with setContentView; the previous ones are kept on a back-stack so BACK
 * returns to them, and BACK on the home menu asks before leaving.
 */
public class MainActivity extends Activity {
    /** Touched-only string table: callers read it into locals that they never use. */
    public static String[] stringTable;

    /** Main sections of the side menu and the home menu, with their icons. */
    private static final String[] MENU_LABELS = {"TV", "AI", "NEDAVNO", "FILMOVI", "SERIJE", "RADIO", "MULTIMEDIA", "EPG", "PLEJLISTE", "MOJ POPIS", "KUPI LICENCU", "PRETRAGA", "POSTAVKE", "IZLAZ"};
    private static final String[] MENU_ICONS = {"📺", "✨", "🕘", "🎬", "🎞", "📻", "💾", "📅", "📋", "★", "🔑", "🔍", "⚙", "⏻"};

    /** Settings entries, in the order the POSTAVKE screen lists them. */
    private static final String[] SETTINGS_LABELS = {"Jezik", "Izgled", "Reprodukcija", "EPG", "Daljinski upravljač", "Uređivanje grupa", "Plejliste", "Osvježi liste", "Osvježi sve liste", "Elena", "Ažuriranje", "Održavanje", "Licenca", "Privatnost", "Informacije o uređaju", "O aplikaciji"};

    /** Theme keys and their accent colours; an unknown or unset key is the default orange. */
    private static final String[] THEME_KEYS = {"orange", "blue", "gold", "pink", "green"};
    private static final String[] THEME_NAMES = {"AI Orange", "Cyber Blue", "Gold Premium", "Neon Pink", "Emerald Green"};

    private static boolean tvDevice;

    // ---- settings storage -------------------------------------------------------------------

    /** The encrypted settings; prefs.prefs is the plain store underneath. */
    public EncryptedPreferences prefs;

    // ---- threads ------------------------------------------------------------------------------

    /** Main-thread handler the screens and tasks post to. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Worker threads for loads that must not block the UI. */
    public final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(3);

    // ---- screen state -------------------------------------------------------------------------

    /** Key of the screen shown, e.g. "home", "settings", "recent", "live_channels". */
    public String currentScreen = "";
    /** Content column of the screen being built; callers add their views here. */
    public LinearLayout content;
    /** Root of the screen being built or shown. */
    public LinearLayout rootView;
    /** Header title and subtitle of the screen being built. */
    private TextView headerTitle;
    private TextView headerSubtitle;
    /** Side-menu rows of the screen shown, in menu order. */
    public final ArrayList<View> menuItems = new ArrayList<>();
    /** Screens under the current one: {key, root, last focused view}. */
    private final ArrayList<Object[]> screenStack = new ArrayList<>();
    /** Incremented on each entry to the search screen. */
    public int searchGeneration;
    /** Incremented when a setting that changes how screens look is stored. */
    public int settingsRevision;

    // ---- focus and keys -----------------------------------------------------------------------

    public View focusedView;
    public String focusedLabel = "";
    public View lastFocusedView;
    public String focusedItemKey;
    public int focusedIndex;
    public long lastKeyTime;
    public int lastKeyCode;
    public long lastNavigationTime;
    /** 1 while the remote's D-pad drives the UI, 0 after a touch. */
    public int navigationMode;
    public boolean focusLocked;
    /** Focused section of the media browser: 0 sources, 1 categories, 2 rows, 3 list, 4 details. */
    public int focusLevel;
    public int focusGeneration;
    public boolean uiClosing;
    public View playButton;
    /** Live screen columns: 0 groups, 1 categories, 2 channels. */
    public int liveFocusColumn;
    public View liveFocusView;
    public int liveLayoutMode;
    public int layoutMode;
    public final ArrayList<View> navigationViews = new ArrayList<>();
    public final ArrayList<View> rowViews = new ArrayList<>();
    public final ArrayList<View> channelViews = new ArrayList<>();
    public View categoryColumn;
    public View channelHeader;
    public View contentListView;
    public View detailsPanel;
    public ListView rightPanelList;
    public int channelFocusIndex;
    public int selectedTab;
    public int selectedPosition;
    public long selectionHoldUntil;
    public String selectedGroupKey;
    public String lastChannelKey;
    public boolean restoreLastChannel;
    public boolean restoreServerFocus;
    public String selectedServerId;
    public int selectedServerIndex;
    public boolean isFullscreen;
    /** The player's frame while it covers the screen, and where it came from. */
    public View playerContainer;
    private ViewGroup fullscreenParent;
    private int fullscreenIndex;
    private ViewGroup.LayoutParams fullscreenParams;
    public String subtitlePath;

    // ---- dialogs and background flags ---------------------------------------------------------

    /** The dialog on display, its content view, and whether one is open. */
    public android.app.Dialog activeDialog;
    public View activeDialogView;
    public boolean dialogOpen;
    /** Time a waiting dialog was shown, and the action it waits to run. */
    public long pendingSince;
    public Object pendingAction;
    /** Rows of the list driven by RemoteKeyHandler. */
    public final ArrayList<View> listItems = new ArrayList<>();
    public final AtomicBoolean backupOperationRunning = new AtomicBoolean(false);
    public boolean eraseRequested;
    public int movieSubtitleMode;
    public int movieSubtitlePrefMovieOffset;
    public final ArrayList movieSubtitleCues = new ArrayList();
    public boolean licenseCheckRunning;
    /** At start, reopen the last live channel (both start settings on and a channel saved). */
    public boolean resumeLastLive;
    /** Source and group of the live list in use, and that list. */
    public String currentLiveSource;
    public String currentLiveGroup;
    public ArrayList currentLiveChannels;
    /** Parsed live lists by source, filled by background loads. */
    public final java.util.Map<String, ArrayList> channelCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** True while the low-priority startup job is queued or running. */
    public final AtomicBoolean lowPriorityTaskRunning = new AtomicBoolean(false);
    /** Shared media metadata (posters, titles) by key, saved to one file after changes. */
    public final Object sharedMetadataLock = new Object();
    public JSONObject sharedMetadata = new JSONObject();
    public final AtomicBoolean metadataSaveRequested = new AtomicBoolean(false);
    public final AtomicBoolean metadataSaveRunning = new AtomicBoolean(false);
    public final AtomicBoolean epgAfterFirstFrameStarted = new AtomicBoolean(false);
    public final Object logoCacheLock = new Object();
    public boolean externalBackupEnabled;
    /** Last memory sample: total PSS and graphics memory in MB, and when it was taken. */
    public int memoryPssMb;
    public int graphicsMemoryMb;
    public long memorySampleTime;
    public boolean memorySampleRunning;
    /** A device with at most 1.7 GB of RAM, and whether the system last reported low memory. */
    public boolean lowRamDevice;
    public boolean systemLowMemory;
    /** One-line hint under the header, cleared after a while. */
    public TextView statusHintView;
    /** Decoded images by key, at most an eighth of the heap. */
    public final android.util.LruCache<String, android.graphics.Bitmap> bitmapCache = new android.util.LruCache<String, android.graphics.Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, android.graphics.Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /** The help and reading web page, its reading status line, and the voice that reads it. */
    public android.webkit.WebView webView;
    public TextView readerStatus;
    public android.speech.tts.TextToSpeech tts;
    /** Detail panel shown over a list, and the view whose click opened it. */
    public View currentDetail;
    public View lastClickedView;
    public boolean initialLayoutDone;
    public boolean startupReported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = EncryptedPreferences.getInstance(this);
        // A restore staged from a backup is applied before anything reads the settings or lists.
        try {
            BackupManager.restorePendingBackup(this, prefs);
        } catch (Exception error) {
            handler.post(new ErrorMessageTask(this, error, 0));
        }
        // Creates the shared network gate, which reloads its pauses and host records.
        BackgroundManager.getInstance(this);
        resumeLastLive = prefs.getBoolean("remember_last", true) && prefs.getBoolean("startup_last_fullscreen", true) && !prefs.getString("last_live_source", "").isEmpty();
        readMemoryClass();
        tvDevice = detectTv(this);
        navigationMode = tvDevice ? 1 : 0;
        applySavedLocale();
        getWindow().getDecorView().setBackgroundColor(Color.rgb(5, 5, 7));
        showHome();
    }

    @Override
    public void onDestroy() {
        uiClosing = true;
        handler.removeCallbacksAndMessages(null);
        // Work this activity owned in the network gate stops with it.
        BackgroundManager.getInstance(this).endRequest(System.identityHashCode(this));
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    /** Results of the activities this one starts, by request code: 0x9FF6 the radio player. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x9FF6) {
            onRadioPlayerResult(data);
        }
    }

    /** Puts the saved app language into this activity's resources before any screen is built. */
    private void applySavedLocale() {
        try {
            String code = prefs.getString("app_language", "system");
            if (code == null || code.isEmpty() || "system".equals(code)) {
                return;
            }
            Locale locale = Locale.forLanguageTag(code);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } catch (Throwable ignored) {
        }
    }

    /** Reads the device's total memory and the system's low-memory flag. */
    private void readMemoryClass() {
        try {
            android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            lowRamDevice = info.totalMem <= 1782579200L || manager.isLowRamDevice();
            systemLowMemory = info.lowMemory;
        } catch (Throwable ignored) {
        }
    }

    /** A weak device: little RAM. */
    public final boolean isLowEndDevice() {
        return lowRamDevice;
    }

    /** Caches are kept small: a weak device, or the system is short of memory. */
    public final boolean isLowMemoryMode() {
        return lowRamDevice || systemLowMemory;
    }

    /** Sets text only when it differs, so an unchanged row is not laid out again. */
    public static void setTextIfChanged(MainActivity activity, TextView view, String text) {
        if (view == null) {
            return;
        }
        CharSequence current = view.getText();
        String next = text == null ? "" : text;
        if (current == null || !next.contentEquals(current)) {
            view.setText(next);
        }
    }

    private static boolean detectTv(Context context) {
        try {
            UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature("android.software.leanback") || !packageManager.hasSystemFeature("android.hardware.touchscreen");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** True on a television or on a device without a touch screen. */
    public static boolean isTvMode() {
        return tvDevice;
    }

    // ---- sizes, colours and factories ---------------------------------------------------------

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Key of the stored theme: "blue", "gold", "pink", "green"; anything else is orange. */
    private String themeKey() {
        String key = prefs == null ? null : prefs.getString("ui_theme", "orange");
        return key == null ? "orange" : key;
    }

    public final int accentColor() {
        switch (themeKey()) {
            case "blue":
                return Color.rgb(0, 170, 255);
            case "gold":
                return Color.rgb(212, 175, 55);
            case "pink":
                return Color.rgb(255, 64, 160);
            case "green":
                return Color.rgb(16, 190, 110);
            default:
                return Color.rgb(255, 128, 0);
        }
    }

    /** Colour of secondary text on the dark background. */
    public final int textColor() {
        return Color.rgb(200, 200, 206);
    }

    public final GradientDrawable roundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /** A white text of the given size in sp. */
    public final TextView makeText(int size, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(-1);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(6), dp(2), dp(6), dp(2));
        return view;
    }

    /** A focusable button that shows the accent colour while focused. */
    public final Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        button.setTextColor(-1);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setPadding(dp(14), dp(6), dp(14), dp(6));
        button.setBackground(roundedBackground(Color.rgb(28, 28, 34), 8));
        button.setOnFocusChangeListener(this::styleButton);
        return button;
    }

    private void styleButton(View view, boolean hasFocus) {
        GradientDrawable background = roundedBackground(hasFocus ? accentColor() : Color.rgb(28, 28, 34), 8);
        if (hasFocus) {
            background.setStroke(dp(2), -1);
        }
        view.setBackground(background);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(hasFocus ? Color.rgb(8, 8, 10) : -1);
        }
    }

    /** A single-line text field with the given hint. */
    public final EditText createInput(String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextColor(-1);
        input.setHintTextColor(Color.rgb(120, 120, 128));
        input.setTextSize(16);
        input.setPadding(dp(12), 0, dp(12), 0);
        input.setBackground(roundedBackground(Color.rgb(22, 22, 27), 8));
        return input;
    }

    /** A focusable menu row: the icon, then the text. */
    public final TextView makeMenuRow(String text, String icon) {
        TextView row = makeText(17, (icon == null || icon.isEmpty() ? "" : icon + "   ") + text);
        row.setFocusable(true);
        row.setFocusableInTouchMode(false);
        row.setClickable(true);
        row.setSingleLine(true);
        row.setPadding(dp(16), 0, dp(12), 0);
        row.setBackground(roundedBackground(0, 7));
        row.setOnFocusChangeListener(new app.ui.FocusHighlighter(this, false));
        return row;
    }

    // ---- screens ------------------------------------------------------------------------------

    /**
     * Starts a new screen: the root with the side menu (when withMenu) marked at section, and a
     * column with an empty header and the content container. The caller sets the header, fills
     * content and then calls setContentView with the returned root. fullWidth drops the side
     * menu's padding so the content (e.g. a player) can use the whole height.
     */
    public final LinearLayout buildScreen(String section, boolean fullWidth, boolean withMenu) {
        rememberShownScreen();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.rgb(5, 5, 7));
        int pad = fullWidth ? 0 : dp(18);
        root.setPadding(pad, pad, pad, pad);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(pad, pad, pad, pad));
        menuItems.clear();
        if (withMenu) {
            ScrollView menuScroll = new ScrollView(this);
            menuScroll.setVerticalScrollBarEnabled(false);
            LinearLayout menu = new LinearLayout(this);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setPadding(0, 0, dp(10), 0);
            for (int i = 0; i < MENU_LABELS.length; i++) {
                String label = MENU_LABELS[i];
                TextView row = makeText(15, MENU_ICONS[i] + "  " + label);
                row.setFocusable(true);
                row.setClickable(true);
                row.setSingleLine(true);
                row.setPadding(dp(12), 0, dp(8), 0);
                row.setTag("menu:" + label);
                row.setOnFocusChangeListener(new app.ui.FocusHighlighter(this, label.equals(section)));
                row.setTextColor(label.equals(section) ? accentColor() : Color.rgb(225, 225, 230));
                menu.addView(row, new LinearLayout.LayoutParams(-1, dp(44)));
                menuItems.add(row);
            }
            menuScroll.addView(menu);
            root.addView(menuScroll, new LinearLayout.LayoutParams(dp(190), -1));
        }
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        headerTitle = makeText(24, "");
        headerTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        headerSubtitle = makeText(13, "");
        headerSubtitle.setTextColor(Color.rgb(150, 150, 158));
        column.addView(headerTitle, new LinearLayout.LayoutParams(-1, -2));
        column.addView(headerSubtitle, new LinearLayout.LayoutParams(-1, -2));
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dp(10), 0, 0);
        column.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        root.addView(column, new LinearLayout.LayoutParams(0, -1, 1.0F));
        rootView = root;
        return root;
    }

    /** Title and subtitle of the screen being built; an empty subtitle is hidden. */
    public final void setHeader(String title, String subtitle) {
        if (headerTitle != null) {
            headerTitle.setText(title);
        }
        if (headerSubtitle != null) {
            headerSubtitle.setText(subtitle == null ? "" : subtitle);
            headerSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called as a new screen is built: the screen on display goes on the back-stack, unless it
     * is the same screen being rebuilt. Home is the bottom of the stack, so opening it clears it.
     */
    private void rememberShownScreen() {
        View shown = shownRoot();
        if (shown == null) {
            return;
        }
        String shownKey = (String) shown.getTag();
        if ("home".equals(currentScreen)) {
            screenStack.clear();
            return;
        }
        if (shownKey == null || shownKey.equals(currentScreen)) {
            return;
        }
        for (int i = screenStack.size() - 1; i >= 0; i--) {
            if (currentScreen.equals(screenStack.get(i)[0])) {
                // Reopening a screen further down the stack drops the screens above it.
                while (screenStack.size() > i) {
                    screenStack.remove(screenStack.size() - 1);
                }
                return;
            }
        }
        screenStack.add(new Object[]{shownKey, shown, getCurrentFocus()});
    }

    /** The root of the screen on display, or null before the first one. */
    private View shownRoot() {
        ViewGroup frame = findViewById(android.R.id.content);
        return frame == null || frame.getChildCount() == 0 ? null : frame.getChildAt(0);
    }

    @Override
    public void setContentView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getTag() == null) {
            view.setTag(currentScreen);
        }
        super.setContentView(view);
    }

    /** Back to the screen under the current one; false when there is none. */
    private boolean goBack() {
        if (screenStack.isEmpty()) {
            return false;
        }
        Object[] previous = screenStack.remove(screenStack.size() - 1);
        currentScreen = (String) previous[0];
        View root = (View) previous[1];
        super.setContentView(root);
        View focus = (View) previous[2];
        if (focus != null && focus.isAttachedToWindow()) {
            focus.requestFocus();
        } else {
            restoreDefaultFocus();
        }
        return true;
    }

    /** The home menu: every main section as a large row; focus starts on the first. */
    public final void showHome() {
        currentScreen = "home";
        screenStack.clear();
        LinearLayout screen = buildScreen("", false, false);
        setHeader("Aurora Media Player", "AI IPTV & Media Player");
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (int i = 0; i < MENU_LABELS.length; i++) {
            TextView row = makeMenuRow(MENU_LABELS[i], MENU_ICONS[i]);
            row.setTextSize(20);
            row.setTag("home:" + MENU_LABELS[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(56));
            params.setMargins(0, 0, 0, dp(6));
            list.addView(row, params);
            menuItems.add(row);
            if (first == null) {
                first = row;
            }
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        focusWhenShown(first);
    }

    /**
     * Focus to view now and once more after the window has laid the screen out, since a window
     * that gains focus afterwards hands it to its first focusable (e.g. a ScrollView).
     */
    private void focusWhenShown(View view) {
        view.requestFocus();
        handler.post(() -> {
            if (view.isAttachedToWindow() && !view.hasFocus() && (getCurrentFocus() == null || getCurrentFocus() instanceof ScrollView)) {
                view.requestFocus();
            }
        });
    }

    /** POSTAVKE: one row per settings entry, each handled by its settings listener. */
    public final void openSettings() {
        currentScreen = "settings";
        LinearLayout screen = buildScreen("POSTAVKE", false, true);
        setHeader("Postavke", "Jezik, izgled, reprodukcija i održavanje");
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (String label : SETTINGS_LABELS) {
            TextView row = makeMenuRow(label, "›");
            list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (first == null) {
                first = row;
            }
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        focusWhenShown(first);
    }

    /** Izgled: the five themes, the stored one checked; a row stores its theme and reopens this. */
    public final void openAppearanceSettings() {
        currentScreen = "settings_appearance";
        LinearLayout screen = buildScreen("POSTAVKE", false, true);
        setHeader("Izgled", "Tema i boja isticanja");
        String current = themeKey();
        boolean known = false;
        for (String key : THEME_KEYS) {
            known |= key.equals(current);
        }
        View focus = null;
        for (int i = 0; i < THEME_KEYS.length; i++) {
            boolean selected = THEME_KEYS[i].equals(current) || (!known && i == 0);
            TextView row = makeMenuRow((selected ? "✓  " : "   ") + THEME_NAMES[i], "🎨");
            content.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (selected || focus == null) {
                focus = selected ? row : (focus == null ? row : focus);
            }
        }
        setContentView(screen);
        focusWhenShown(focus);
    }

    /** The saved sources (playlists, portals, accounts), oldest first; empty when none. */
    public final JSONArray loadSavedSources() {
        try {
            return new JSONArray(prefs.getString("saved_sources", "[]"));
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    /** Stores the saved sources as given. */
    public final void saveSources(JSONArray sources) {
        prefs.edit().putString("saved_sources", sources.toString()).apply();
    }

    /** Display name of a saved source: its name, else its address. */
    public static String sourceName(JSONObject source) {
        String name = source.optString("name", "");
        if (name.isEmpty()) {
            name = source.optString("source_name", "");
        }
        if (name.isEmpty()) {
            name = source.optString("m3u_url", source.optString("xt_server", source.optString("mac_portal", "")));
        }
        return name;
    }

    /** The active saved source, or null when none is chosen or it was removed. */
    private JSONObject activeSource() {
        String id = getActiveSourceId();
        if (id.isEmpty()) {
            return null;
        }
        JSONArray sources = loadSavedSources();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null && id.equals(source.optString("id", ""))) {
                return source;
            }
        }
        return null;
    }

    /** A grey note line in the content column. */
    private TextView addNote(String text, int heightDp) {
        TextView note = makeText(15, text);
        note.setTextColor(Color.rgb(204, 204, 204));
        content.addView(note, new LinearLayout.LayoutParams(-1, heightDp > 0 ? dp(heightDp) : -2));
        return note;
    }

    /**
     * Opens a catalogue section of the active source: "live" (groups of live channels), "movie"
     * or "series" (the media browser). Without an active source the screen says where to add one.
     */
    public final void openCategory(String type, String title) {
        currentScreen = "live".equals(type) ? "live_groups" : "media_browser_" + type;
        String section = "live".equals(type) ? "TV" : ("movie".equals(type) ? "FILMOVI" : "SERIJE");
        LinearLayout screen = buildScreen(section, false, true);
        JSONObject source = activeSource();
        setHeader(title, source == null ? "Nema aktivne liste" : sourceName(source));
        navigationViews.clear();
        channelViews.clear();
        rowViews.clear();
        liveFocusColumn = 0;
        focusLevel = 0;
        if (source == null) {
            addNote("Dodajte listu u PLEJLISTE i odaberite je kao aktivnu.", 64);
        }
        setContentView(screen);
        focusSideMenu(section);
    }

    /** Elena, the AI assistant. */
    public final void openAssistant() {
        currentScreen = "assistant";
        LinearLayout screen = buildScreen("AI", false, true);
        setHeader("Elena", "AI asistent • glasovne i tekstualne naredbe");
        setContentView(screen);
        focusSideMenu("AI");
    }

    /** Radio stations by country and genre. */
    public final void openRadio() {
        currentScreen = "radio";
        LinearLayout screen = buildScreen("RADIO", false, true);
        setHeader("RADIO", "Stanice po državama i žanrovima");
        fillRadioScreen();
        setContentView(screen);
        focusSideMenu("RADIO");
    }

    /** Local video and audio: the device's storage and USB drives. */
    public final void openMultimedia() {
        currentScreen = "multimedia";
        LinearLayout screen = buildScreen("MULTIMEDIA", false, true);
        setHeader("MULTIMEDIA", "Video i audio s uređaja i USB-a");
        setContentView(screen);
        focusSideMenu("MULTIMEDIA");
    }

    /** The TV guide of the active source. False, with a message, when there is no live list. */
    public final boolean openEpg() {
        JSONObject source = activeSource();
        if (source == null) {
            showToast("Nema aktivne liste za TV vodič");
            return false;
        }
        currentScreen = "epg";
        LinearLayout screen = buildScreen("EPG", false, true);
        setHeader("EPG", "TV vodič • " + sourceName(source));
        setContentView(screen);
        focusSideMenu("EPG");
        return true;
    }

    /** The saved sources, the active one checked. */
    public final void openPlaylists() {
        currentScreen = "playlists";
        LinearLayout screen = buildScreen("PLEJLISTE", false, true);
        setHeader("Plejliste", "M3U • Xtream • MAC/Stalker");
        JSONArray sources = loadSavedSources();
        String active = getActiveSourceId();
        if (sources.length() == 0) {
            addNote("Još nema dodanih lista.", 64);
        } else {
            ScrollView scroll = new ScrollView(this);
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                if (source == null) {
                    continue;
                }
                String id = source.optString("id", "");
                TextView row = makeMenuRow((id.equals(active) ? "✓  " : "   ") + sourceName(source), "📋");
                row.setTag("media_server:" + id);
                list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            }
            scroll.addView(list);
            content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        }
        setContentView(screen);
        focusSideMenu("PLEJLISTE");
    }

    /** MOJ POPIS: the favourites of the active source. */
    public final void openMyList() {
        currentScreen = "my_list";
        LinearLayout screen = buildScreen("MOJ POPIS", false, true);
        setHeader("Moj popis", "Omiljeni kanali, filmovi i serije aktivne liste");
        ArrayList<Channel> items = loadItemList("favorite_items", true);
        if (items.isEmpty()) {
            addNote("Popis je prazan.", 64);
            setContentView(screen);
            focusSideMenu("MOJ POPIS");
            return;
        }
        showItemList("MOJ POPIS", items);
        setContentView(screen);
    }

    /** Održavanje: how much the app keeps on this device. */
    public final void openMaintenance() {
        currentScreen = "settings_maintenance";
        LinearLayout screen = buildScreen("POSTAVKE", false, true);
        setHeader("Održavanje", "Pohrana aplikacije");
        long files = directorySize(getFilesDir());
        long cache = directorySize(getCacheDir());
        addNote("Podaci: " + formatSize(files) + "\nPrivremeni cache: " + formatSize(cache) + "\nSpremljene liste: " + loadSavedSources().length(), 96);
        setContentView(screen);
        focusSideMenu("POSTAVKE");
    }

    /** Ažuriranje: the installed version; the update check reports on top of this screen. */
    public final void showUpdateScreen() {
        currentScreen = "settings_update";
        LinearLayout screen = buildScreen("POSTAVKE", false, true);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        setHeader("Ažuriranje", "Instalirana verzija " + version);
        addNote("Provjera ažuriranja…", 54);
        setContentView(screen);
        focusSideMenu("POSTAVKE");
    }

    private static long directorySize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += directorySize(child);
            }
        }
        return total;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1048576L) {
            return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0);
    }

    /** Focus on the side menu's row of a section, else on the first focusable of the screen. */
    private void focusSideMenu(String section) {
        for (View row : menuItems) {
            if (("menu:" + section).equals(row.getTag())) {
                focusWhenShown(row);
                return;
            }
        }
        restoreDefaultFocus();
    }

    /**
     * UP and DOWN move through focusables in list order inside scroll, LEFT goes to the side
     * menu, RIGHT stays.
     */
    public final void setupFocusChain(ScrollView scroll, ArrayList focusables) {
        String section = currentScreen.startsWith("settings") ? "POSTAVKE" : "";
        Runnable toMenu = () -> focusSideMenu(section);
        for (int i = 0; i < focusables.size(); i++) {
            ((View) focusables.get(i)).setOnKeyListener(new app.ui.DpadKeyListener(this, toMenu, focusables, i, true, scroll));
        }
    }

    /** Rebuilds the screen on display from the current settings and data. */
    public final void refreshCurrentScreen() {
        String screen = currentScreen;
        switch (screen) {
            case "home":
                showHome();
                return;
            case "settings":
                openSettings();
                return;
            case "settings_appearance":
                openAppearanceSettings();
                return;
            case "playlists":
                openPlaylists();
                return;
            case "my_list":
                openMyList();
                return;
            case "settings_maintenance":
                openMaintenance();
                return;
            case "live_groups":
                openCategory("live", "Uživo TV");
                return;
            case "media_browser_movie":
                openCategory("movie", "Filmovi");
                return;
            case "media_browser_series":
                openCategory("series", "Serije");
                return;
            default:
        }
    }

    /**
     * A short text for the user about a failure: known network failures in words, else the
     * exception's own message, else its type.
     */
    public static String describeError(Throwable error) {
        if (error == null) {
            return "nepoznata greška";
        }
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause && (cause.getMessage() == null || cause.getMessage().trim().isEmpty())) {
            cause = cause.getCause();
        }
        if (cause instanceof java.net.UnknownHostException) {
            return "server nije pronađen" + (cause.getMessage() == null ? "" : " (" + cause.getMessage() + ")");
        }
        if (cause instanceof java.net.SocketTimeoutException) {
            return "server ne odgovara (isteklo vrijeme)";
        }
        if (cause instanceof java.net.ConnectException) {
            return "veza sa serverom nije uspostavljena";
        }
        if (cause instanceof javax.net.ssl.SSLException) {
            return "sigurna veza nije uspjela (provjerite datum i vrijeme)";
        }
        String message = cause.getMessage();
        return message == null || message.trim().isEmpty() ? cause.getClass().getSimpleName() : message.trim();
    }

    /** Tells the user something briefly. */
    public final void showToast(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showToast(message));
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // ---- settings -----------------------------------------------------------------------------

    /**
     * Stores the app language ("system" or a code from LanguageUtils). False when it is already
     * the stored one, so the caller only recreates the activity on a change.
     */
    public final boolean applyLanguage(String code) {
        String current = prefs.getString("app_language", "system");
        if (code == null || code.equals(current)) {
            return false;
        }
        // commit, not apply: the activity is recreated right after and reads the value back.
        prefs.edit().putString("app_language", code).commit();
        settingsRevision++;
        return true;
    }

    /** Language of AI subtitles: the one chosen for them, else the app language. */
    public final String getSubtitleLanguage() {
        String chosen = prefs.getString("ai_subtitle_language_v4110", "");
        if (chosen != null && !chosen.isEmpty()) {
            return chosen;
        }
        String app = prefs.getString("app_language", "system");
        return app == null || app.isEmpty() || "system".equals(app) ? Locale.getDefault().getLanguage() : app;
    }

    /** Stored buffer length in seconds; -1 is automatic. */
    public final int getBufferSeconds() {
        return prefs.getInt("buffer_seconds", -1);
    }

    public final void setBufferSeconds(int seconds) {
        prefs.edit().putInt("buffer_seconds", seconds).apply();
    }

    /** Key of the groups the user deleted from a source's lists of one type. */
    public static String buildDeletedGroupsKey(String sourceId, String type) {
        return "deleted_groups_v4120_" + sourceId + "_" + type;
    }

    // ---- recently watched ---------------------------------------------------------------------

    /** Source of the live list in use, "" before one is loaded. */
    public final String getCurrentSource() {
        String source = currentLiveSource;
        return source == null ? "" : source;
    }

    /** Keeps a parsed live list of a source for this session. */
    public final void cacheChannels(String source, ArrayList channels) {
        if (source != null && channels != null) {
            channelCache.put(source, new ArrayList(channels));
        }
    }

    /** The active source's id, "" when none is chosen. */
    public final String getActiveSourceId() {
        String id = prefs.getString("active_source_id", "");
        return id == null ? "" : id;
    }

    /**
     * The items stored under key (a JSON array, newest first). With activeOnly, only those of the
     * active source. A missing or unreadable list is empty.
     */
    public final ArrayList<Channel> loadItemList(String key, boolean activeOnly) {
        ArrayList<Channel> items = new ArrayList<>();
        String active = getActiveSourceId();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Channel item = channelFromJson(object);
                if (activeOnly && !active.equals(item.sourceId == null ? "" : item.sourceId)) {
                    continue;
                }
                items.add(item);
            }
        } catch (Exception ignored) {
        }
        return items;
    }

    private static Channel channelFromJson(JSONObject object) {
        Channel item = new Channel(object.optString("name", ""), object.optString("url", ""));
        item.id = object.optString("id", null);
        item.title = object.optString("title", item.name);
        item.type = object.optString("type", "live");
        item.group = object.optString("group", null);
        item.sourceId = object.optString("source_id", "");
        item.logo = object.optString("logo", null);
        item.posterUrl = object.optString("poster", null);
        item.seriesId = object.optString("series_id", null);
        item.info = object.optString("info", null);
        item.year = object.optString("year", null);
        item.series = "series".equals(item.type);
        return item;
    }

    /** Rows for items under the header: each shows the title and its type; focus on the first. */
    public final void showItemList(String section, ArrayList items) {
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (Object entry : items) {
            Channel item = (Channel) entry;
            String title = item.title != null && !item.title.isEmpty() ? item.title : item.name;
            String kind = "movie".equals(item.type) ? "🎬" : ("series".equals(item.type) ? "🎞" : "📺");
            TextView row = makeMenuRow(title, kind);
            row.setTag(section + ":" + (item.url == null ? title : item.url));
            list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (first == null) {
                first = row;
            }
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        if (first != null) {
            View focus = first;
            handler.post(focus::requestFocus);
        }
    }

    // ---- leaving ------------------------------------------------------------------------------

    /** IZLAZ: leaves the app at once. */
    public final void exitApp() {
        recordExitReason("user-exit");
        finishAndRemoveTask();
    }

    /** BACK on the home menu: asks before leaving. */
    private void confirmExit() {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle("Izlaz")
                .setMessage("Zatvoriti aplikaciju?")
                .setNegativeButton("Ne", null)
                .setPositiveButton("Izađi", (d, which) -> exitApp())
                .create();
        activeDialog = dialog;
        dialogOpen = true;
        dialog.setOnDismissListener(new app.ui.DismissHandler(this, 1));
        dialog.show();
    }

    /** Stores why and when the app was last left, for the next start's diagnostics. */
    public final void recordExitReason(String reason) {
        prefs.edit().putString("last_exit_reason", reason).putLong("last_exit_time", System.currentTimeMillis()).apply();
    }

    /** The fatal-error dialog's exit: the reason is kept and the task closes. */
    public final void onErrorDialogExit() {
        recordExitReason("error-dialog");
        finishAndRemoveTask();
    }

    /** Opens the system date and time settings (TLS fails on a wrong clock). */
    public final void openDateTimeSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        } catch (Throwable error) {
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Throwable ignored) {
                showToast("Postavke datuma i vremena nisu dostupne");
            }
        }
    }

    // ---- keys and focus -----------------------------------------------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyTime = SystemClock.elapsedRealtime();
            lastKeyCode = event.getKeyCode();
            navigationMode = 1;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            navigationMode = 0;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                if (!channelViews.isEmpty()) {
                    moveChannel(1);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (!channelViews.isEmpty()) {
                    moveChannel(-1);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            exitFullscreen();
            return;
        }
        if (goBack()) {
            return;
        }
        if (!"home".equals(currentScreen)) {
            showHome();
            return;
        }
        confirmExit();
    }

    /** A short description of a view for focus traces: class, tag and text. */
    public final String describeView(View view) {
        if (view == null) {
            return "null";
        }
        StringBuilder description = new StringBuilder(view.getClass().getSimpleName());
        Object tag = view.getTag();
        if (tag != null) {
            description.append('[').append(tag).append(']');
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                description.append(" \"").append(text.length() > 40 ? text.subSequence(0, 40) : text).append('"');
            }
        }
        return description.toString();
    }

    /** Focus left a view: it gets its unfocused look back. */
    public final void onFocusLeft(View view) {
        clearFocusStyle(view);
    }

    /** Re-applies a view's unfocused look through its own focus listener. */
    public final void clearFocusStyle(View view) {
        if (view == null || view.hasFocus()) {
            return;
        }
        View.OnFocusChangeListener listener = view.getOnFocusChangeListener();
        if (listener != null) {
            listener.onFocusChange(view, false);
        }
    }

    /** Re-applies a view's look for its current focus state. */
    public final void refreshItemState(View view) {
        if (view == null) {
            return;
        }
        View.OnFocusChangeListener listener = view.getOnFocusChangeListener();
        if (listener != null) {
            listener.onFocusChange(view, view.hasFocus());
        }
    }

    public final void setFocusedSection(int section) {
        focusLevel = section;
        focusGeneration++;
    }

    public static boolean isInside(View view, View ancestor) {
        if (view == null || ancestor == null) {
            return false;
        }
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /** True when no part of the view is on screen. */
    public static boolean isOffscreen(View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()) {
            return true;
        }
        return !view.getGlobalVisibleRect(new Rect());
    }

    /** True when the view is not part of the activity's content. */
    public static boolean isOutsideContent(View view) {
        View current = view;
        while (current != null) {
            if (current.getId() == android.R.id.content) {
                return false;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return true;
    }

    public final boolean isListItem(View view) {
        return view != null && (navigationViews.contains(view) || channelViews.contains(view) || rowViews.contains(view));
    }

    public final View findFirstFocusable(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isFocusable() && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findFirstFocusable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findTagged(ArrayList<View> views, String prefix, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (View view : views) {
            if (view != null && (prefix + key).equals(view.getTag()) && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    /** The live screen's row of the channel with this key ("channel:" + key tag). */
    public final View findChannelView(String key) {
        return findTagged(channelViews, "channel:", key);
    }

    /** The live screen's row of the group with this key ("group:" + key tag). */
    public final View findGroupView(String key) {
        return findTagged(navigationViews, "group:", key);
    }

    private static View firstAttached(ArrayList<View> views) {
        for (View view : views) {
            if (view != null && view.isAttachedToWindow() && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public final View getGroupsFocusView() {
        View selected = findGroupView(selectedGroupKey);
        return selected != null ? selected : firstAttached(navigationViews);
    }

    public final View getChannelsFocusView() {
        View last = findChannelView(lastChannelKey);
        if (last != null) {
            return last;
        }
        if (channelFocusIndex >= 0 && channelFocusIndex < channelViews.size() && channelViews.get(channelFocusIndex).isAttachedToWindow()) {
            return channelViews.get(channelFocusIndex);
        }
        return firstAttached(channelViews);
    }

    public final View getGridFocusView() {
        return findFirstFocusable(categoryColumn);
    }

    public final void scrollIntoView(View view) {
        if (view == null) {
            return;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        view.requestRectangleOnScreen(rect, false);
    }

    /** Scrolls so that view, somewhere inside scroll, is fully visible. */
    public final void scrollIntoView(ScrollView scroll, View view) {
        if (scroll == null || view == null) {
            scrollIntoView(view);
            return;
        }
        int top = 0;
        View current = view;
        while (current != null && current != scroll) {
            top += current.getTop();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        if (current == null) {
            return;
        }
        int bottom = top + view.getHeight();
        int visibleTop = scroll.getScrollY();
        int visibleBottom = visibleTop + scroll.getHeight();
        if (top < visibleTop) {
            scroll.smoothScrollTo(0, Math.max(0, top - dp(8)));
        } else if (bottom > visibleBottom) {
            scroll.smoothScrollTo(0, bottom - scroll.getHeight() + dp(8));
        }
    }

    /** Focus back on the last focused view, else on the first focusable of the screen. */
    public final void restoreDefaultFocus() {
        if (lastFocusedView != null && lastFocusedView.isAttachedToWindow() && lastFocusedView.isShown()) {
            lastFocusedView.requestFocus();
            return;
        }
        View first = findFirstFocusable(shownRoot());
        if (first != null) {
            first.requestFocus();
        }
    }

    /** A media-browser view takes focus and is scrolled into sight. */
    public final void focusInBrowser(View view) {
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        view.requestFocus();
        lastFocusedView = view;
        lastNavigationTime = SystemClock.elapsedRealtime();
        scrollIntoView(view);
    }

    /** A dialog was cancelled: nothing waits on it and focus returns to the screen. */
    public final void onDialogCanceled() {
        pendingSince = 0L;
        pendingAction = null;
        dialogOpen = false;
        restoreDefaultFocus();
    }

    /** Focus to row index of listItems. */
    public final void focusItem(int index) {
        if (index < 0 || index >= listItems.size()) {
            return;
        }
        focusedIndex = index;
        View row = listItems.get(index);
        if (row != null && row.isAttachedToWindow()) {
            row.requestFocus();
            scrollIntoView(row);
            lastFocusedView = row;
        }
    }

    /** RIGHT on a list: focus to the nearest view on the right, if there is one. */
    public final void onDpadRight() {
        View current = getCurrentFocus();
        if (current == null) {
            return;
        }
        View next = current.focusSearch(View.FOCUS_RIGHT);
        if (next != null && next != current) {
            next.requestFocus();
            lastNavigationTime = SystemClock.elapsedRealtime();
        }
    }

    /** Focus to the group column of the live screen. */
    public final void focusGroups() {
        liveFocusColumn = 0;
        View target = getGroupsFocusView();
        if (target != null) {
            target.requestFocus();
            scrollIntoView(target);
        }
    }

    /** Focus to a column of the live screen: 0 groups, 1 categories, 2 channels. */
    public final void focusColumn(int column) {
        if (column <= 0) {
            focusGroups();
            return;
        }
        View target = column == 1 ? getGridFocusView() : getChannelsFocusView();
        if (target == null) {
            focusGroups();
            return;
        }
        liveFocusColumn = column;
        target.requestFocus();
        scrollIntoView(target);
    }

    /**
     * LEFT on a list: one column or section to the left. False when already at the leftmost one,
     * so the key goes on to the system.
     */
    public final boolean handleLeftKey() {
        lastNavigationTime = SystemClock.elapsedRealtime();
        if ("live_groups".equals(currentScreen) || "live_channels".equals(currentScreen)) {
            if (liveFocusColumn <= 0) {
                return false;
            }
            focusColumn(liveFocusColumn - 1);
            return true;
        }
        if (currentScreen.startsWith("media_browser_")) {
            if (focusLevel <= 0) {
                return false;
            }
            View target = focusLevel >= 3 ? firstAttached(rowViews) : firstAttached(navigationViews);
            if (target == null) {
                return false;
            }
            setFocusedSection(focusLevel >= 3 ? 2 : 0);
            target.requestFocus();
            return true;
        }
        return false;
    }

    /** Next (+1) or previous (-1) channel of the list shown: its row takes focus and is opened. */
    public final void moveChannel(int step) {
        if (channelViews.isEmpty()) {
            return;
        }
        int index = channelViews.indexOf(lastFocusedView);
        if (index < 0) {
            index = Math.max(0, Math.min(channelViews.size() - 1, channelFocusIndex));
        }
        int size = channelViews.size();
        int next = ((index + step) % size + size) % size;
        channelFocusIndex = next;
        View row = channelViews.get(next);
        lastNavigationTime = SystemClock.elapsedRealtime();
        if (row.isAttachedToWindow()) {
            row.requestFocus();
            scrollIntoView(row);
        }
        lastFocusedView = row;
        row.performClick();
    }

    /** First tab of the right panel: the list. */
    public final void showFirstTab() {
        if (rightPanelList != null) {
            rightPanelList.setVisibility(View.VISIBLE);
            if (detailsPanel != null) {
                detailsPanel.setVisibility(View.GONE);
            }
            rightPanelList.requestFocus();
        }
    }

    /** Second tab of the right panel: the details. */
    public final void showSecondTab() {
        if (detailsPanel != null) {
            detailsPanel.setVisibility(View.VISIBLE);
            if (rightPanelList != null) {
                rightPanelList.setVisibility(View.GONE);
            }
            View first = findFirstFocusable(detailsPanel);
            (first != null ? first : detailsPanel).requestFocus();
        }
    }

    /** The player's frame covers the whole window until BACK. */
    public final void enterFullscreen() {
        View player = playerContainer;
        if (player == null || isFullscreen || !(player.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) player.getParent();
        fullscreenParent = parent;
        fullscreenIndex = parent.indexOfChild(player);
        fullscreenParams = player.getLayoutParams();
        screenStack.add(new Object[]{currentScreen, shownRoot(), getCurrentFocus()});
        parent.removeView(player);
        isFullscreen = true;
        super.setContentView(player, new ViewGroup.LayoutParams(-1, -1));
        player.requestFocus();
    }

    /** Puts the player's frame back where it was on the screen it came from. */
    public final void exitFullscreen() {
        View player = playerContainer;
        if (!isFullscreen || player == null) {
            return;
        }
        isFullscreen = false;
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        goBack();
        if (fullscreenParent != null) {
            fullscreenParent.addView(player, Math.min(fullscreenIndex, fullscreenParent.getChildCount()), fullscreenParams);
        }
        fullscreenParent = null;
    }

    /** Closes the detail panel; focus goes back to the view that opened it. */
    public final void closeDetail() {
        View detail = currentDetail;
        currentDetail = null;
        if (detail != null && detail.getParent() instanceof ViewGroup) {
            ((ViewGroup) detail.getParent()).removeView(detail);
        }
        if (lastClickedView != null && lastClickedView.isAttachedToWindow()) {
            lastClickedView.requestFocus();
        } else {
            restoreDefaultFocus();
        }
    }

    /** Removes every view tagged tag from the screen on display. */
    public final void removeTaggedView(String tag) {
        View root = getWindow().getDecorView();
        View view;
        while ((view = root.findViewWithTag(tag)) != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---- storage helpers ------------------------------------------------------------------------

    /** Directory of the app's databases. */
    public final File getDatabaseDir() {
        return getDatabasePath("probe.db").getParentFile();
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** File-name-safe hash of a URL or key: SHA-1 in hex. */
    public static String hashFileName(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(value).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(value).hashCode());
        }
    }

    /** A named stat of a memory sample in KB; 0 when absent or unreadable. */
    public static int readMemoryStat(Debug.MemoryInfo info, String name) {
        try {
            String value = info.getMemoryStat(name);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // ---- Sources and catalogues ----

    // ---- end of sources and catalogues ----

    // ---- Radio ----

    /**
     * The radio directory the app asks when the "radio_api_base" setting is unset: a public
     * station directory answering /json/stations/search (the only path the code asks for).
     */
    public static final String DEFAULT_RADIO_API_BASE = "https://all.api.radio-browser.info";

    /** Stations per page of a station list. */
    private static final int RADIO_PAGE_SIZE = 50;

    /** The ex-YU countries of the RADIO grid, {name, country code}; the stored ex-YU list has these. */
    private static final String[][] RADIO_EXYU_COUNTRIES = {{"Bosna i Hercegovina", "BA"}, {"Hrvatska", "HR"}, {"Srbija", "RS"}, {"Slovenija", "SI"}, {"Crna Gora", "ME"}, {"Sjeverna Makedonija", "MK"}, {"Kosovo", "XK"}};
    /** The genres of each ex-YU country, {label, tag}; an empty tag is every station. */
    private static final String[][] RADIO_EXYU_GENRES = {{"Sve", ""}, {"Pop", "pop"}, {"Rock", "rock"}, {"Narodna", "folk"}, {"Vijesti", "news"}, {"Dance", "dance"}};
    /** Other countries, {name, country code}. */
    private static final String[][] RADIO_COUNTRIES = {{"Njemačka", "DE"}, {"Austrija", "AT"}, {"Švicarska", "CH"}, {"Švedska", "SE"}, {"Luksemburg", "LU"}, {"Italija", "IT"}, {"Francuska", "FR"}, {"Ujedinjeno Kraljevstvo", "GB"}, {"SAD", "US"}};
    /** Genres of all countries, {label, tag}. */
    private static final String[][] RADIO_GENRES = {{"Pop", "pop"}, {"Rock", "rock"}, {"Jazz", "jazz"}, {"Klasična", "classical"}, {"Dance", "dance"}, {"Folk", "folk"}, {"Vijesti", "news"}};
    /** The diaspora styles, {label, style}; StationClickListener 2 adds the style's tags. */
    private static final String[][] RADIO_DIASPORA_STYLES = {{"Sve stanice", "all"}, {"Turbo folk", "turbo"}, {"Zabavna", "zabavna"}, {"Narodna", "folk"}};

    /** The choice behind the station list: country (name, code), tag, title and which tiles chose it. */
    public String radioCountryName = "";
    public String radioCountryCode = "";
    public String radioTag = "";
    public String radioTitle = "";
    public int radioCategoryIndex;
    public int radioCountryIndex;
    public int radioGenreIndex;
    public int radioDiasporaIndex;
    /** True when the list is of a country, false when of a genre. */
    public boolean radioByCountry = true;
    /** "countries", "genres" or "diaspora": the kind of list chosen last. */
    public String radioMode = "countries";
    /** "exyu" or "diaspora", and the special tile (6 Krajina, 7 diaspora, 8 Luxembourg) chosen last. */
    public String radioRegion = "exyu";
    public int radioSection;
    /** What the radio part shows: "categories", "diaspora" or "stations". */
    public String radioView = "";
    /** Page of the station list shown, and the station opened last (index in the list). */
    public int radioPage;
    public int radioStationIndex;
    /** Incremented with every list asked for; an answer for an older number is dropped. */
    public int radioRequestId;
    /** The station list shown and its title. */
    public ArrayList<app.ui.RadioStation> radioStations = new ArrayList<>();
    private String radioListTitle = "";
    private final Object radioCacheLock = new Object();
    private final AtomicBoolean radioExyuRefreshRunning = new AtomicBoolean(false);

    /** Base URL of the radio directory: the "radio_api_base" setting, else the default. */
    public final String getRadioApiBase() {
        String base = prefs == null ? null : prefs.getString("radio_api_base", DEFAULT_RADIO_API_BASE);
        base = base == null ? "" : base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base.isEmpty() ? DEFAULT_RADIO_API_BASE : base;
    }

    /** An unopened connection to address; the caller sets timeouts and headers and reads it. */
    public final java.net.URLConnection openConnection(String address) throws java.io.IOException {
        return new java.net.URL(address).openConnection();
    }

    /** value encoded for a URL query (UTF-8); null is "". */
    public static String encodeQuery(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** File of the cached station list of a country code and tag. */
    public final File stationCacheFile(String countryCode, String tag) {
        String key = (countryCode == null ? "" : countryCode.trim().toUpperCase(Locale.US)) + "|" + (tag == null ? "" : tag.trim().toLowerCase(Locale.US));
        return new File(new File(getFilesDir(), "radio_cache_v4063"), "stations_" + hashFileName(key) + ".json");
    }

    /** The cached stations of a country code and tag; empty when none are stored. */
    public final ArrayList loadCachedStations(String countryCode, String tag) {
        ArrayList<app.ui.RadioStation> stations = new ArrayList<>();
        File file = stationCacheFile(countryCode, tag);
        synchronized (radioCacheLock) {
            if (!file.isFile()) {
                return stations;
            }
            try {
                JSONArray array = new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.optJSONObject(i);
                    if (row != null && !row.optString("url", "").isEmpty()) {
                        stations.add(new app.ui.RadioStation(row.optString("name", "Radio"), row.optString("url", ""), row.optString("country", ""), row.optString("tags", ""), row.optString("codec", ""), row.optInt("bitrate", 0)));
                    }
                }
            } catch (Exception ignored) {
                stations.clear();
            }
        }
        return stations;
    }

    /** Stores the stations of a country code and tag (written whole, then put in place); an empty list removes them. */
    public final void saveCachedStations(String countryCode, String tag, ArrayList stations) {
        File file = stationCacheFile(countryCode, tag);
        synchronized (radioCacheLock) {
            try {
                if (stations == null || stations.isEmpty()) {
                    file.delete();
                    return;
                }
                JSONArray array = new JSONArray();
                for (Object entry : stations) {
                    app.ui.RadioStation station = (app.ui.RadioStation) entry;
                    if (station == null || station.url == null || station.url.isEmpty()) {
                        continue;
                    }
                    array.put(new JSONObject().put("name", station.name).put("url", station.url).put("country", station.country).put("tags", station.tags).put("codec", station.codec).put("bitrate", station.bitrate));
                }
                file.getParentFile().mkdirs();
                File part = new File(file.getPath() + ".part");
                java.nio.file.Files.write(part.toPath(), array.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                if (!part.renameTo(file)) {
                    part.delete();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** True while request requestId is the radio list the user waits for on a radio screen. */
    public final boolean radioListAwaited(int requestId) {
        return requestId == radioRequestId && !isFinishing() && ("radio".equals(currentScreen) || "radio_stations".equals(currentScreen));
    }

    /** RADIO: the ex-YU countries by genre, the special lists, other countries and genres. */
    private void fillRadioScreen() {
        radioView = "categories";
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        list.addView(radioHeading("Ex-YU stanice po žanrovima"));
        for (String[] country : RADIO_EXYU_COUNTRIES) {
            LinearLayout row = radioRow(list, country[0]);
            for (int g = 0; g < RADIO_EXYU_GENRES.length; g++) {
                View tile = radioTile(row, RADIO_EXYU_GENRES[g][0], "radio_tile:" + country[1] + ":" + g);
                tile.setOnClickListener(new app.ui.RadioCategoryClickListener(this, country[0], country[1], RADIO_EXYU_GENRES[g], g));
                if (first == null) {
                    first = tile;
                }
            }
        }
        list.addView(radioHeading("Posebno"));
        LinearLayout special = radioRow(list, "");
        radioTile(special, "BiH • Krajina / USK", "radio_tile:krajina").setOnClickListener(new app.ui.MenuClickListener4(this, 7));
        radioTile(special, "Dijaspora", "radio_tile:diaspora").setOnClickListener(new app.ui.MenuClickListener4(this, 8));
        radioTile(special, "Radio Puls Luxembourg", "radio_tile:luxembourg").setOnClickListener(new app.ui.MenuClickListener4(this, 9));
        list.addView(radioHeading("Države"));
        LinearLayout countries = radioRow(list, "");
        for (int i = 0; i < RADIO_COUNTRIES.length; i++) {
            radioTile(countries, RADIO_COUNTRIES[i][0], "radio_tile:country:" + i).setOnClickListener(new app.ui.StationClickListener(this, i, RADIO_COUNTRIES[i], 0));
        }
        list.addView(radioHeading("Žanrovi"));
        LinearLayout genres = radioRow(list, "");
        for (int i = 0; i < RADIO_GENRES.length; i++) {
            radioTile(genres, RADIO_GENRES[i][0], "radio_tile:genre:" + i).setOnClickListener(new app.ui.StationClickListener(this, i, RADIO_GENRES[i], 1));
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        refreshExyuRadioIfStale();
    }

    private TextView radioHeading(String text) {
        TextView heading = makeText(16, text);
        heading.setTextColor(accentColor());
        heading.setPadding(dp(6), dp(12), dp(6), dp(4));
        return heading;
    }

    /** A row of tiles under list, led by label when it is not empty; scrolls sideways. */
    private LinearLayout radioRow(LinearLayout list, String label) {
        android.widget.HorizontalScrollView scroll = new android.widget.HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (!label.isEmpty()) {
            TextView name = makeText(15, label);
            name.setSingleLine(true);
            row.addView(name, new LinearLayout.LayoutParams(dp(190), dp(48)));
        }
        scroll.addView(row);
        list.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    private View radioTile(LinearLayout row, String text, String tag) {
        Button tile = createButton(text);
        tile.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dp(48));
        params.setMargins(0, dp(3), dp(8), dp(3));
        row.addView(tile, params);
        return tile;
    }

    /** Renews the stored ex-YU station list (BackgroundTask2 0) when it is a week old or missing. */
    private void refreshExyuRadioIfStale() {
        long last = prefs.getLong("radio_exyu_refresh_v4063", 0L);
        if (Math.abs(System.currentTimeMillis() - last) < 604800000L || !radioExyuRefreshRunning.compareAndSet(false, true)) {
            return;
        }
        app.ui.BackgroundTask2 refresh = new app.ui.BackgroundTask2(this, 0);
        backgroundExecutor.execute(() -> {
            try {
                refresh.run();
            } finally {
                radioExyuRefreshRunning.set(false);
            }
        });
    }

    /**
     * Starts the screen of a station list. On the RADIO screen, whose content a category click may
     * have replaced with its loading line, that screen is built again first, so BACK returns to it
     * as it was, with focus on the same tile.
     */
    private LinearLayout beginRadioListScreen() {
        if ("radio".equals(currentScreen)) {
            View focus = getCurrentFocus();
            Object tag = focus == null ? null : focus.getTag();
            String view = radioView;
            openRadio();
            radioView = view;
            View tile = tag == null || rootView == null ? null : rootView.findViewWithTag(tag);
            if (tile != null) {
                tile.requestFocus();
            }
        }
        currentScreen = "radio_stations";
        return buildScreen("RADIO", false, true);
    }

    /** A station-list screen with only a message (loading, nothing found, failure). */
    public final void showRadioMessage(String title, String message) {
        LinearLayout screen = beginRadioListScreen();
        setHeader(title, "");
        TextView label = makeText(15, message);
        label.setTextColor(Color.rgb(204, 204, 204));
        label.setFocusable(true);
        content.addView(label, new LinearLayout.LayoutParams(-1, dp(50)));
        setContentView(screen);
        focusWhenShown(label);
    }

    /**
     * The stations of the list requestId, a page at a time; a station opens the radio player with
     * the whole list. An answer for an older request is dropped.
     */
    public final void showStations(String title, String subtitle, int requestId, ArrayList stations) {
        if (requestId != radioRequestId) {
            return;
        }
        ArrayList<app.ui.RadioStation> shown = new ArrayList<>();
        for (Object entry : stations) {
            shown.add((app.ui.RadioStation) entry);
        }
        boolean samePage = "radio_stations".equals(currentScreen) && title.equals(radioListTitle);
        if (!samePage) {
            radioStationIndex = 0;
        }
        LinearLayout screen = beginRadioListScreen();
        radioView = "stations";
        radioListTitle = title;
        radioTitle = title;
        radioStations = shown;
        int pages = Math.max(1, (shown.size() + RADIO_PAGE_SIZE - 1) / RADIO_PAGE_SIZE);
        radioPage = samePage ? Math.max(0, Math.min(radioPage, pages - 1)) : 0;
        String sub = subtitle != null && !subtitle.isEmpty() ? subtitle : shown.size() + " stanica" + (pages > 1 ? "  •  stranica " + (radioPage + 1) + "/" + pages : "");
        setHeader("RADIO • " + title, sub);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View focus = null;
        if (radioPage > 0) {
            TextView previous = makeMenuRow("Prethodna stranica", "◀");
            previous.setOnClickListener(v -> {
                radioPage--;
                showStations(radioListTitle, subtitle, radioRequestId, radioStations);
            });
            list.addView(previous, new LinearLayout.LayoutParams(-1, dp(52)));
        }
        int end = Math.min(shown.size(), (radioPage + 1) * RADIO_PAGE_SIZE);
        for (int i = radioPage * RADIO_PAGE_SIZE; i < end; i++) {
            app.ui.RadioStation station = shown.get(i);
            StringBuilder text = new StringBuilder(station.name == null ? "Radio" : station.name);
            if (station.country != null && !station.country.isEmpty()) {
                text.append("  •  ").append(station.country);
            }
            if (station.bitrate > 0) {
                text.append("  •  ").append(station.bitrate).append(" kbps");
            }
            TextView row = makeMenuRow(text.toString(), "📻");
            row.setTag("radio_station:" + i);
            row.setOnClickListener(new app.ui.StationClickListener(i, shown, this));
            list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (focus == null || i == radioStationIndex) {
                focus = row;
            }
        }
        if (end < shown.size()) {
            TextView next = makeMenuRow("Sljedeća stranica", "▶");
            next.setOnClickListener(v -> {
                radioPage++;
                showStations(radioListTitle, subtitle, radioRequestId, radioStations);
            });
            list.addView(next, new LinearLayout.LayoutParams(-1, dp(52)));
            if (focus == null) {
                focus = next;
            }
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        if (focus != null) {
            focusWhenShown(focus);
        }
    }

    /**
     * The stations of a country (radioByCountry) or of a genre, value being the country code or
     * the tag: the cached list at once (renewed in the background once a week old), else asked
     * for with a loading message.
     */
    public final void loadRadioStations(String title, String value) {
        String code = radioByCountry ? (value == null ? "" : value) : "";
        String tag = radioByCountry ? "" : (value == null ? "" : value);
        radioCountryCode = code;
        radioTag = tag;
        radioTitle = title;
        radioView = "stations";
        int requestId = ++radioRequestId;
        ArrayList cached = loadCachedStations(code, tag);
        if (!cached.isEmpty()) {
            showStations(title, "", requestId, cached);
            File file = stationCacheFile(code, tag);
            if (System.currentTimeMillis() - file.lastModified() >= 604800000L) {
                backgroundExecutor.execute(new app.ui.StationDownloadTask(this, code, tag, false, requestId, title));
            }
            return;
        }
        showRadioMessage("RADIO • " + title, "Učitavanje stanica...");
        backgroundExecutor.execute(new app.ui.StationDownloadTask(this, code, tag, true, requestId, title));
    }

    /** Stations found by name: each of names is asked of the directory (TaskRunnable 4). */
    public final void showRadioStations(String title, String[] names) {
        radioTitle = title;
        radioCountryCode = "";
        radioTag = "";
        radioView = "stations";
        int requestId = ++radioRequestId;
        showRadioMessage("RADIO • " + title, "Tražim stanice...");
        backgroundExecutor.execute(new app.events.TaskRunnable(this, title, names, requestId));
    }

    /** The answer of a radio search (CatalogueLoader 1): its stations, or why there are none. */
    public final void startCatalogueLoad(String query, String error, int requestId, ArrayList stations) {
        if (!radioListAwaited(requestId)) {
            return;
        }
        if (stations == null || stations.isEmpty()) {
            showRadioMessage("RADIO • " + query, error != null && !error.isEmpty() ? "Pretraga nije uspjela: " + error : "Nisu pronađene stanice.");
            return;
        }
        showStations(query, "", requestId, stations);
    }

    /** Dijaspora: the styles of the diaspora lists. */
    public final void showDiasporaRadio() {
        radioView = "diaspora";
        currentScreen = "radio_diaspora";
        LinearLayout screen = buildScreen("RADIO", false, true);
        setHeader("RADIO • Dijaspora", "Ex-YU stanice za dijasporu");
        View focus = null;
        for (int i = 0; i < RADIO_DIASPORA_STYLES.length; i++) {
            TextView row = makeMenuRow(RADIO_DIASPORA_STYLES[i][0], "🌍");
            row.setOnClickListener(new app.ui.StationClickListener(this, i, RADIO_DIASPORA_STYLES[i], 2));
            content.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (focus == null || i == radioDiasporaIndex) {
                focus = row;
            }
        }
        setContentView(screen);
        focusWhenShown(focus);
    }

    /**
     * The radio player closed (request 0x9FF6) with the station it played last. A dead link
     * leaves the list shown and its cached list, and the directory is asked again in the
     * background; the list is shown again with that station (or its neighbour) focused.
     */
    private void onRadioPlayerResult(Intent data) {
        if (data == null) {
            return;
        }
        String url = data.getStringExtra("radio_station_url");
        boolean dead = data.getBooleanExtra("radio_link_dead", false);
        String code = data.getStringExtra("radio_country_code");
        String tag = data.getStringExtra("radio_tag");
        String title = data.getStringExtra("radio_title");
        code = code == null ? "" : code;
        tag = tag == null ? "" : tag;
        int index = -1;
        for (int i = 0; url != null && i < radioStations.size(); i++) {
            if (url.equals(radioStations.get(i).url)) {
                index = i;
                break;
            }
        }
        if (dead && url != null && !url.isEmpty()) {
            ArrayList cached = loadCachedStations(code, tag);
            boolean removed = false;
            for (int i = cached.size() - 1; i >= 0; i--) {
                if (url.equals(((app.ui.RadioStation) cached.get(i)).url)) {
                    cached.remove(i);
                    removed = true;
                }
            }
            if (removed) {
                saveCachedStations(code, tag, cached);
            }
            if (index >= 0) {
                radioStations.remove(index);
                index = Math.min(index, radioStations.size() - 1);
            }
            if (!code.isEmpty() || !tag.isEmpty()) {
                backgroundExecutor.execute(new app.ui.StationDownloadTask(this, code, tag, false, radioRequestId, title == null ? radioListTitle : title));
            }
            showToast("Radio link ne radi: stanica je uklonjena s popisa");
        }
        if (index >= 0) {
            radioStationIndex = index;
            radioPage = index / RADIO_PAGE_SIZE;
        }
        if ("radio_stations".equals(currentScreen) && "stations".equals(radioView) && !radioStations.isEmpty()) {
            showStations(radioListTitle, "", radioRequestId, radioStations);
        } else if ("radio_stations".equals(currentScreen) && radioStations.isEmpty()) {
            showRadioMessage("RADIO • " + radioListTitle, "Za ovaj izbor nema aktivnih stanica.");
        }
    }

    // ---- end of radio ----

    // ---- Local media ----

    // ---- end of local media ----
}
