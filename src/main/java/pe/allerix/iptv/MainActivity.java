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
    /** Short-lived data kept for this session only (cleared from Održavanje, unlike saved lists). */
    public final java.util.Map<String, Object> tempCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** Set while an update check is under way, so a second one is not started. */
    public boolean updateCheckRunning;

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

    /** Results of the activities this one starts, by request code. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onAccountActivityResult(requestCode, resultCode, data);
    }

    /** Puts the saved app language into this activity's resources before any screen is built. */
    private void applySavedLocale() {
        try {
            String code = prefs.getString("app_language", "system");
            if (code == null || code.isEmpty() || "system".equals(code)) {
                return;
            }
            Locale locale = app.ui.LanguageUtils.toLocale(app.ui.LanguageUtils.supportedLanguage(code));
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
        setContentView(screen);
        focusSideMenu("RADIO");
    }

    /** Local video and audio: the device's storage and USB drives. */
    public final void openMultimedia() {
        currentScreen = "multimedia";
        LinearLayout screen = buildScreen("MULTIMEDIA", false, true);
        setHeader("MULTIMEDIA", "Video i audio s uređaja i USB-a");
        addMultimediaEntries();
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
        addMaintenanceActions();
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
        // The app language, or the device's supported one when it follows the system.
        return app.ui.LanguageUtils.savedLanguage(this);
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

    /** Closes the menu or dialog on display, if one is open. */
    public final void closeMenu() {
        android.app.Dialog dialog = activeDialog;
        activeDialog = null;
        activeDialogView = null;
        dialogOpen = false;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Clears what lies over the screen: an open menu or dialog and the status hint. */
    public final void hideOverlays() {
        closeMenu();
        if (statusHintView != null) {
            statusHintView.setVisibility(View.GONE);
        }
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

    /** Per-type connection keys of the active source, as stored in the encrypted prefs. */
    private static final String[] SOURCE_PREF_KEYS = {"source_type", "source_name", "m3u_url", "xt_server", "xt_user", "xt_pass", "mac_portal", "mac_address", "mac_working_api", "mag_id1", "mag_id2", "mag_serial", "mag_key"};

    /** The list load in progress (JsonResponseReader, SuperResponseSizeReader, ListLoadTask). */
    public final java.util.concurrent.atomic.AtomicReference<app.ui.LoadRequest> currentLoadRequest = new java.util.concurrent.atomic.AtomicReference<>();
    /** The catalogue load of the calling worker thread (CatalogueLoader). */
    public final ThreadLocal<app.ui.ExpiringItem> activeLoad = new ThreadLocal<>();
    /** True while CatalogueLoader runs over the saved sources. */
    public final AtomicBoolean catalogueLoading = new AtomicBoolean(false);
    /** Set in onDestroy by the foundation's shutdown, read by the loaders between sources. */
    public volatile boolean shuttingDown;
    public volatile boolean catalogueActive;
    public volatile int currentIndex;
    /** Status of the last catalogue load per source id: {status, final ("1"/"0"), detail}. */
    public final java.util.Map<String, String[]> sourceStatus = new java.util.concurrent.ConcurrentHashMap<>();
    /** Logged-in portal sessions by portal URL + MAC: {endpoint, token}. */
    public final java.util.Map<String, String[]> portalSessions = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile long lastPublishAt;

    /** An http or https URL with a host. */
    public static boolean isValidHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            java.net.URI uri = new java.net.URI(url.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The user's server entry trimmed, without trailing slashes, query or fragment. */
    public static String normalizeServer(String server) {
        String text = server == null ? "" : server.trim();
        int cut = text.length();
        for (char c : new char[]{'?', '#'}) {
            int at = text.indexOf(c);
            if (at >= 0 && at < cut) {
                cut = at;
            }
        }
        text = text.substring(0, cut);
        while (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /** host[:port] (a name or IPv4 address, port 1-65535), optionally with http(s):// and a path. */
    public static boolean isValidServer(String server) {
        String text = normalizeServer(server);
        String lower = text.toLowerCase(Locale.US);
        if (lower.startsWith("http://")) {
            text = text.substring(7);
        } else if (lower.startsWith("https://")) {
            text = text.substring(8);
        }
        int slash = text.indexOf('/');
        String hostPort = slash >= 0 ? text.substring(0, slash) : text;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*)(:(\\d{1,5}))?").matcher(hostPort);
        if (!m.matches()) {
            return false;
        }
        if (m.group(6) != null) {
            int port = Integer.parseInt(m.group(6));
            return port >= 1 && port <= 65535;
        }
        return true;
    }

    /** A server entry as a base URL: http:// is added when no scheme was typed. */
    public static String serverBaseUrl(String server) {
        String text = normalizeServer(server);
        String lower = text.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? text : "http://" + text;
    }

    /** A new source from a form: gets an id, is saved, made active and its catalogue is loaded. */
    public final void addSource(JSONObject source) throws org.json.JSONException {
        if (source.optString("id", "").isEmpty()) {
            source.put("id", "src_" + System.currentTimeMillis() + "_" + Integer.toHexString((int) (Math.random() * 65536)));
        }
        JSONArray sources = loadSavedSources();
        sources.put(source);
        saveSources(sources);
        showToast("Lista spremljena");
        applySource(source);
        loadSourceInBackground(source);
        openSourceGroups(source.optString("id", ""));
    }

    /**
     * An edited source replaces the saved one with the same id (a source without one is added).
     * The active source is applied again and reloaded.
     */
    public final void saveSource(JSONObject source) throws org.json.JSONException {
        String id = source.optString("id", "");
        if (id.isEmpty()) {
            addSource(source);
            return;
        }
        JSONArray sources = loadSavedSources();
        JSONArray updated = new JSONArray();
        boolean found = false;
        for (int i = 0; i < sources.length(); i++) {
            JSONObject item = sources.optJSONObject(i);
            if (item == null) {
                continue;
            }
            if (id.equals(item.optString("id", ""))) {
                updated.put(source);
                found = true;
            } else {
                updated.put(item);
            }
        }
        if (!found) {
            updated.put(source);
        }
        saveSources(updated);
        showToast("Izmjene spremljene");
        if (id.equals(getActiveSourceId())) {
            removeSource(id);
            openSource(source, true);
        } else {
            refreshAfterSourceChange();
        }
    }

    /** Writes the per-type keys of source as the active source (no UI, no load). */
    public final void applySource(JSONObject source) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String key : SOURCE_PREF_KEYS) {
            editor.remove(key);
        }
        String type = source.optString("type", "");
        editor.putString("source_type", type);
        editor.putString("source_name", sourceName(source));
        for (String key : SOURCE_PREF_KEYS) {
            if (!key.startsWith("source_") && source.has(key)) {
                editor.putString(key, source.optString(key, ""));
            }
        }
        editor.putString("active_source_id", source.optString("id", ""));
        editor.apply();
        activeSourceId = source.optString("id", "");
        currentLiveSource = source.optString("id", "");
        ArrayList cached = channelCache.get(currentLiveSource);
        currentLiveChannels = cached == null ? null : new ArrayList(cached);
    }

    /** Makes source the active one; with reload (or nothing cached) its catalogue is loaded. */
    public final void openSource(JSONObject source, boolean reload) {
        applySource(source);
        String id = source.optString("id", "");
        if (reload || !channelCache.containsKey(id)) {
            loadSourceInBackground(source);
        }
        refreshAfterSourceChange();
    }

    /** Forgets what was loaded or cached for a source (its catalogue, session and status). */
    public final void removeSource(String id) {
        if (id == null) {
            return;
        }
        channelCache.remove(id);
        sourceStatus.remove(id);
        if (id.equals(currentLiveSource)) {
            currentLiveSource = null;
            currentLiveChannels = null;
        }
        File snapshot = catalogueSnapshotFile(id);
        if (snapshot.exists()) {
            snapshot.delete();
        }
    }

    /** Redraws the screen that shows sources after one was added, changed or removed. */
    public final void refreshAfterSourceChange() {
        if (isFinishing()) {
            return;
        }
        if ("playlists".equals(currentScreen) || "".equals(currentScreen) || "home".equals(currentScreen)) {
            openPlaylists();
        } else {
            refreshCurrentScreen();
        }
    }

    /** Loads one source's catalogue on the background executor and publishes it. */
    public final void loadSourceInBackground(JSONObject source) {
        String id = source.optString("id", "");
        setSourceStatus(id, "RUNNING", false, "");
        backgroundExecutor.execute(() -> {
            try {
                ArrayList<Channel> channels = loadSourceChannels(source);
                if (channels.isEmpty()) {
                    setSourceStatus(id, "EMPTY", true, "");
                } else {
                    publishChannels(id, source.optString("type", ""), channels);
                    setSourceStatus(id, "CATALOGUE_OK", true, channels.size() + " stavki");
                }
            } catch (Exception e) {
                setSourceStatus(id, classifyLoadError(e), true, describeError(e));
                handler.post(() -> showToast("Lista nije učitana: " + describeError(e)));
            }
        });
    }

    /** The whole catalogue of a source, by its type. */
    public final ArrayList<Channel> loadSourceChannels(JSONObject source) throws Exception {
        String type = source.optString("type", "");
        ArrayList<Channel> channels;
        if ("m3u".equals(type)) {
            channels = loadM3uChannels(source.optString("m3u_url", ""));
        } else if ("xtream".equals(type)) {
            channels = loadXtreamChannels(source);
        } else if ("mac".equals(type)) {
            channels = loadMacChannels(source);
        } else {
            channels = new ArrayList<>();
        }
        String id = source.optString("id", "");
        for (Channel channel : channels) {
            channel.sourceId = id;
        }
        return channels;
    }

    /** Records a source's load status; a final one is kept for the playlists screen. */
    public final void setSourceStatus(String sourceId, String status, boolean isFinal, String detail) {
        if (sourceId == null) {
            return;
        }
        sourceStatus.put(sourceId, new String[]{status, isFinal ? "1" : "0", detail == null ? "" : detail});
        if (isFinal) {
            prefs.edit().putString("list_refresh_state_523_" + sourceId, status).apply();
            handler.post(() -> {
                if ("playlists".equals(currentScreen)) {
                    openPlaylists();
                } else if (("source_groups:" + sourceId).equals(currentScreen)) {
                    openSourceGroups(sourceId);
                }
            });
        }
    }

    /** Status class of a failed load: UNAVAILABLE for network and server failures, else ERROR. */
    public final String classifyLoadError(Exception error) {
        if (error instanceof java.util.concurrent.CancellationException || error instanceof InterruptedException || error instanceof java.io.InterruptedIOException) {
            return "CHANGED";
        }
        if (error instanceof java.io.IOException) {
            return "UNAVAILABLE";
        }
        return "ERROR";
    }

    /** Stops a load whose thread was interrupted or whose activity is closing. */
    public final void checkLoadCancelled() {
        if (shuttingDown || Thread.currentThread().isInterrupted()) {
            throw new java.util.concurrent.CancellationException("Load cancelled");
        }
    }

    /** Catalogue reads go on only while the load was not cancelled (CatalogueSizeLimitReader). */
    public final void checkCatalogueLoad() throws Exception {
        if (shuttingDown || Thread.currentThread().isInterrupted()) {
            throw new java.io.InterruptedIOException("Catalogue load cancelled");
        }
    }

    /** Portal list reads go on only while the current list load is alive (SuperResponseSizeReader). */
    public final void checkSuperLoad() throws Exception {
        checkCatalogueLoad();
        app.ui.LoadRequest request = currentLoadRequest.get();
        if (request != null && request.isCancelled) {
            throw new java.io.InterruptedIOException("List load cancelled");
        }
    }

    /** Throws while the current list load is cancelled or finished (streamed portal rows). */
    public final void ensureActive() throws java.io.IOException {
        app.ui.LoadRequest request = currentLoadRequest.get();
        if (shuttingDown || Thread.currentThread().isInterrupted() || request != null && request.isCancelled) {
            throw new java.io.InterruptedIOException("Load cancelled");
        }
    }

    /** Cancellation check before each cached row is parsed (CatalogueCache, CatalogueIndex). */
    public final void prepareParser() {
        checkLoadCancelled();
    }

    /** Progress of a portal response, shown on the status line while a list loads. */
    public final void reportResponseProgress(String type, int chars, String action) {
        app.ui.LoadRequest request = currentLoadRequest.get();
        if (request == null || chars <= 0 || statusHintView == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastPublishAt < 500) {
            return;
        }
        lastPublishAt = now;
        String label = (type == null ? "" : type + " ") + (action == null ? "" : action);
        handler.post(() -> {
            if (statusHintView != null) {
                statusHintView.setText("Učitavanje… " + label.trim());
            }
        });
    }

    /** Size cap of one portal response: 64 MiB characters for channel lists, else 8 MiB. */
    public static int maxSuperResponseChars(app.portal.RequestState state) {
        Object action = state.params == null ? null : state.params.get("action");
        return "get_all_channels".equals(action) || "get_ordered_list".equals(action) ? 64 * 1024 * 1024 : 8 * 1024 * 1024;
    }

    /**
     * One portal request as RequestState describes it: GET (POST when it has a body), its
     * headers, the per-action timeout; the answer's status, headers and text.
     */
    public final billing.callback.HttpResponse performRequest(app.portal.RequestState state) {
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(state.url).openConnection();
            int timeout = state.timeoutMillis();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            for (Object item : state.headers.entrySet()) {
                java.util.Map.Entry header = (java.util.Map.Entry) item;
                connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            if (!state.body.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.getOutputStream().write(state.body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            java.io.InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            StringBuilder text = new StringBuilder();
            if (input != null) {
                try (java.io.BufferedReader reader = BackupManager.openDecodedReader(input, connection.getContentType(), connection.getContentEncoding())) {
                    char[] buffer = new char[8192];
                    int count;
                    int limit = maxSuperResponseChars(state);
                    while ((count = reader.read(buffer)) != -1) {
                        checkSuperLoad();
                        state.recordBytes(count);
                        reportResponseProgress((String) state.params.get("type"), count, (String) state.params.get("action"));
                        connection.setReadTimeout(state.timeoutMillis());
                        text.append(buffer, 0, count);
                        if (text.length() > limit) {
                            throw new java.io.IOException("Super response too large");
                        }
                    }
                }
            }
            java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<>();
            for (java.util.Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new billing.callback.HttpResponse(state.url, code, headers, text.toString(), null);
        } catch (Exception e) {
            return new billing.callback.HttpResponse(state.url, -1, new java.util.LinkedHashMap<>(), "", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** GET of a whole text document (M3U, Xtream API) through the catalogue size guard. */
    public final String fetchCatalogueText(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", app.portal.StreamSource.class.getSimpleName().isEmpty() ? "" : "Mozilla/5.0");
            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                throw new java.io.IOException("HTTP " + code + ": pristup odbijen");
            }
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            StringBuilder text = new StringBuilder();
            try (app.ui.CatalogueSizeLimitReader reader = new app.ui.CatalogueSizeLimitReader(this, BackupManager.openDecodedReader(connection.getInputStream(), connection.getContentType(), connection.getContentEncoding()))) {
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
                    text.append(buffer, 0, count);
                }
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** An M3U playlist: each #EXTINF line (tvg-id, tvg-logo, group-title, name) and its URL. */
    public final ArrayList<Channel> loadM3uChannels(String url) throws Exception {
        if (url != null && url.startsWith("file:")) {
            File file = new File(android.net.Uri.parse(url).getPath());
            try (app.ui.CatalogueSizeLimitReader reader = new app.ui.CatalogueSizeLimitReader(this, new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8)))) {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
                    text.append(buffer, 0, count);
                }
                return parseM3u(text.toString());
            }
        }
        if (!isValidHttpUrl(url)) {
            throw new java.io.IOException("Neispravan URL liste");
        }
        return parseM3u(fetchCatalogueText(url));
    }

    /** Channels of an M3U text; a file without #EXTM3U / #EXTINF gives an error. */
    public static ArrayList<Channel> parseM3u(String text) throws java.io.IOException {
        ArrayList<Channel> channels = new ArrayList<>();
        String trimmed = text.startsWith("\uFEFF") ? text.substring(1) : text;
        if (!trimmed.trim().startsWith("#EXTM3U") && !trimmed.contains("#EXTINF")) {
            throw new java.io.IOException("Odgovor nije M3U lista");
        }
        java.util.regex.Pattern attribute = java.util.regex.Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
        String info = null;
        String group = null;
        for (String raw : trimmed.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXTINF")) {
                info = line;
            } else if (line.startsWith("#EXTGRP:")) {
                group = line.substring(8).trim();
            } else if (!line.startsWith("#") && info != null) {
                java.util.HashMap<String, String> attributes = new java.util.HashMap<>();
                java.util.regex.Matcher m = attribute.matcher(info);
                while (m.find()) {
                    attributes.put(m.group(1).toLowerCase(Locale.US), m.group(2));
                }
                int comma = info.lastIndexOf("\",");
                comma = comma >= 0 ? comma + 1 : info.indexOf(',');
                String name = comma >= 0 ? info.substring(comma + 1).trim() : "";
                if (name.isEmpty()) {
                    name = attributes.getOrDefault("tvg-name", line);
                }
                Channel channel = new Channel(name, line);
                channel.title = name;
                channel.epgId = attributes.get("tvg-id");
                channel.logo = attributes.get("tvg-logo");
                String groupTitle = attributes.get("group-title");
                channel.group = groupTitle != null && !groupTitle.isEmpty() ? groupTitle : (group != null ? group : "Ostalo");
                String lower = line.toLowerCase(Locale.US);
                channel.type = lower.contains("/movie/") ? "movie" : (lower.contains("/series/") ? "series" : "live");
                channel.series = "series".equals(channel.type);
                channel.id = channel.type + ":" + line;
                channels.add(channel);
                info = null;
                group = null;
            }
        }
        return channels;
    }

    /** Parses a JSON answer of a catalogue API; JSON inside a string is read as one more level. */
    private static Object parseJsonText(String text) throws org.json.JSONException {
        String body = text.startsWith("\uFEFF") ? text.substring(1) : text;
        Object value = new org.json.JSONTokener(body.trim()).nextValue();
        if (value instanceof String) {
            String inner = ((String) value).trim();
            if (inner.startsWith("{") || inner.startsWith("[")) {
                return new org.json.JSONTokener(inner).nextValue();
            }
        }
        return value;
    }

    /**
     * An Xtream account: the login is checked (a refused login is an error), then the live, film
     * and series categories and lists are read through CatalogueParser.
     */
    public final ArrayList<Channel> loadXtreamChannels(JSONObject source) throws Exception {
        String base = serverBaseUrl(source.optString("xt_server", ""));
        String user = source.optString("xt_user", "");
        String pass = source.optString("xt_pass", "");
        String api = base + "/player_api.php?username=" + java.net.URLEncoder.encode(user, "UTF-8") + "&password=" + java.net.URLEncoder.encode(pass, "UTF-8");
        Object login = parseJsonText(fetchCatalogueText(api));
        JSONObject info = login instanceof JSONObject ? ((JSONObject) login).optJSONObject("user_info") : null;
        if (info == null || !"1".equals(info.optString("auth", "0"))) {
            throw new java.io.IOException("Pogrešno korisničko ime ili lozinka");
        }
        ArrayList<Channel> channels = new ArrayList<>();
        String[][] kinds = {{"live", "get_live_categories", "get_live_streams"}, {"movie", "get_vod_categories", "get_vod_streams"}, {"series", "get_series_categories", "get_series"}};
        for (String[] kind : kinds) {
            checkLoadCancelled();
            java.util.HashMap<String, String> categories = new java.util.HashMap<>();
            Object list = parseJsonText(fetchCatalogueText(api + "&action=" + kind[1]));
            if (list instanceof JSONArray) {
                JSONArray array = (JSONArray) list;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject category = array.optJSONObject(i);
                    if (category != null) {
                        categories.put(category.optString("category_id", ""), category.optString("category_name", ""));
                    }
                }
            }
            app.ui.ImportContext context = new app.ui.ImportContext(this, base, user, pass, kind[0], categories, source.optString("id", ""), kind[0]);
            String body = fetchCatalogueText(api + "&action=" + kind[2]);
            app.catalogue.CatalogueParser.parseCatalogue(new app.ui.CatalogueSizeLimitReader(this, new java.io.BufferedReader(new java.io.StringReader(body))), context);
            for (Object item : context.items) {
                channels.add((Channel) item);
            }
        }
        return channels;
    }

    /**
     * One row of an Xtream or portal list as a Channel, or null to skip it. Xtream rows get their
     * stream URL from sourceUrl/user/pass; portal rows keep their cmd (or url). The group is the
     * row's category (or genre) name from categories.
     */
    public static Channel parseChannel(JSONObject row, String sourceUrl, String user, String pass, String type, java.util.Map categories) {
        if (row == null) {
            return null;
        }
        String name = row.optString("name", "").trim();
        if (name.isEmpty() || "null".equals(name)) {
            return null;
        }
        String kind = type == null || type.isEmpty() ? "live" : type;
        String url;
        String id;
        if (row.has("stream_id") || row.has("series_id")) {
            String streamId = row.optString("stream_id", "");
            String seriesId = row.optString("series_id", "");
            String base = sourceUrl == null ? "" : normalizeServer(sourceUrl);
            if ("series".equals(kind)) {
                if (seriesId.isEmpty()) {
                    return null;
                }
                id = "series:" + seriesId;
                url = base + "/series/" + user + "/" + pass + "/" + seriesId;
            } else {
                if (streamId.isEmpty()) {
                    return null;
                }
                String direct = row.optString("direct_source", "");
                String extension = row.optString("container_extension", "");
                if ("live".equals(kind)) {
                    url = base + "/live/" + user + "/" + pass + "/" + streamId + ".ts";
                } else {
                    url = base + "/movie/" + user + "/" + pass + "/" + streamId + "." + (extension.isEmpty() ? "mp4" : extension);
                }
                if (isValidHttpUrl(direct)) {
                    url = direct;
                }
                id = kind + ":" + streamId;
            }
        } else {
            url = row.optString("cmd", "");
            String direct = row.optString("url", "");
            if (!direct.isEmpty() && !"null".equals(direct)) {
                url = direct;
            }
            if (url.isEmpty()) {
                url = row.optString("stream_url", "");
            }
            if (url.isEmpty() && !"series".equals(kind)) {
                return null;
            }
            id = kind + ":" + row.optString("id", url);
        }
        Channel channel = new Channel(name, url);
        channel.id = id;
        channel.title = name;
        channel.type = kind;
        channel.series = "series".equals(kind);
        channel.seriesId = channel.series ? row.optString("series_id", row.optString("id", "")) : null;
        String logo = row.optString("stream_icon", row.optString("cover", row.optString("logo", "")));
        channel.logo = logo.isEmpty() || "null".equals(logo) ? null : logo;
        channel.posterUrl = row.optString("cover", null);
        channel.epgId = row.optString("epg_channel_id", row.optString("xmltv_id", null));
        channel.numberText = row.optString("number", null);
        channel.year = row.optString("year", null);
        channel.info = row.optString("plot", null);
        String categoryId = row.optString("category_id", row.optString("tv_genre_id", row.optString("genre_id", "")));
        channel.groupId = categoryId;
        Object group = categories == null ? null : categories.get(categoryId);
        channel.group = group != null && !String.valueOf(group).isEmpty() ? String.valueOf(group) : "Ostalo";
        channel.category = channel.group;
        return channel;
    }

    /** A cached catalogue line back as a Channel; null when the line is not one. */
    public static Channel parseChannel(String line) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(line);
            if (object.optString("name", "").isEmpty()) {
                return null;
            }
            Channel channel = channelFromJson(object);
            channel.epgId = object.optString("epg_id", null);
            channel.groupId = object.optString("group_id", null);
            return channel;
        } catch (Exception e) {
            return null;
        }
    }

    /** The cache line of a channel (read back by parseChannel(String)). */
    public static String channelLine(Channel channel) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", channel.name);
            object.put("url", channel.url);
            object.putOpt("id", channel.id);
            object.putOpt("title", channel.title);
            object.putOpt("type", channel.type);
            object.putOpt("group", channel.group);
            object.putOpt("group_id", channel.groupId);
            object.putOpt("source_id", channel.sourceId);
            object.putOpt("logo", channel.logo);
            object.putOpt("poster", channel.posterUrl);
            object.putOpt("series_id", channel.seriesId);
            object.putOpt("info", channel.info);
            object.putOpt("year", channel.year);
            object.putOpt("epg_id", channel.epgId);
        } catch (org.json.JSONException ignored) {
        }
        return object.toString();
    }

    /** Unique key of a row within one catalogue: its type and id (else its URL, else its name). */
    public static String identityOf(Channel channel) {
        if (channel == null) {
            return null;
        }
        String key = channel.id != null && !channel.id.isEmpty() ? channel.id : (channel.url != null && !channel.url.isEmpty() ? channel.url : channel.name);
        return (channel.type == null ? "live" : channel.type) + "|" + key;
    }

    /** Key of a channel (CatalogueLoader counts distinct keys). */
    public static String channelKey(Channel channel) {
        return identityOf(channel);
    }

    /** identityOf within its source. */
    public final String scopedIdentityOf(Channel channel) {
        String identity = identityOf(channel);
        return identity == null ? null : (channel.sourceId == null ? "" : channel.sourceId) + "#" + identity;
    }

    /** A cached row belongs to the owner: the source id (ownerName) and the list type (ownerGroup). */
    public static boolean matchesOwner(Channel channel, String ownerName, String ownerGroup) {
        if (channel == null) {
            return false;
        }
        if (ownerName != null && !ownerName.isEmpty() && channel.sourceId != null && !channel.sourceId.isEmpty() && !ownerName.equals(channel.sourceId)) {
            return false;
        }
        return ownerGroup == null || ownerGroup.isEmpty() || ownerGroup.equals(channel.type == null ? "live" : channel.type);
    }

    /**
     * A streamed portal row (JsonResponseReader) joins the current list: rows already seen by key
     * are skipped; the portal host and token go into the row's headers.
     */
    public final void addPortalItem(JSONObject row, java.util.HashMap itemsByKey, ArrayList items, String url, String host, String token, int limit) throws java.io.IOException {
        ensureActive();
        if (items.size() >= limit) {
            return;
        }
        Channel channel = parseChannel(row, url, "", "", "live", null);
        if (channel == null) {
            return;
        }
        channel.meta = token == null || token.isEmpty() ? host : host + "|" + token;
        String key = identityOf(channel);
        synchronized (items) {
            if (itemsByKey.containsKey(key)) {
                return;
            }
            itemsByKey.put(key, channel);
            items.add(channel);
        }
    }

    /** Raw portal rows of the itv list, kept as the last channel rows seen. */
    public final java.util.List<java.util.Map> portalRows = java.util.Collections.synchronizedList(new ArrayList<>());

    public final void addChannelRows(java.util.List rows) {
        portalRows.addAll(rows);
    }

    /** Partial lists while they stream: the live list of the source being shown is updated. */
    public final void publishItems(ArrayList items) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPublishAt < 300) {
            return;
        }
        lastPublishAt = now;
        ArrayList snapshot;
        synchronized (items) {
            snapshot = new ArrayList(items);
        }
        int count = snapshot.size();
        handler.post(() -> {
            if (statusHintView != null) {
                statusHintView.setText("Učitano " + count + " stavki…");
            }
        });
    }

    /** A loaded catalogue: cached for the session and on disk; shown when it is the active one. */
    public final void publishChannels(String sourceId, String type, ArrayList<Channel> channels) {
        channelCache.put(sourceId, new ArrayList(channels));
        try {
            File file = catalogueSnapshotFile(sourceId);
            file.getParentFile().mkdirs();
            try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
                for (Channel channel : channels) {
                    writer.write(channelLine(channel));
                    writer.write('\n');
                }
            }
        } catch (Exception ignored) {
        }
        if (sourceId.equals(getActiveSourceId())) {
            handler.post(() -> {
                currentLiveSource = sourceId;
                currentLiveChannels = new ArrayList(channels);
                if (("source_groups:" + sourceId).equals(currentScreen)) {
                    openSourceGroups(sourceId);
                } else if ("playlists".equals(currentScreen) || "live_groups".equals(currentScreen)) {
                    refreshCurrentScreen();
                }
            });
        }
    }

    /** The cached catalogue file of a source. */
    public final File catalogueSnapshotFile(String sourceId) {
        return new File(new File(getFilesDir(), "playlist_cache"), hashFileName(sourceId) + ".jsonl");
    }

    /** A source's channels: this session's, else the cached file; empty when never loaded. */
    public final ArrayList<Channel> channelsOf(String sourceId) {
        ArrayList cached = channelCache.get(sourceId);
        if (cached != null) {
            return new ArrayList<Channel>(cached);
        }
        ArrayList<Channel> channels = parseChannels(sourceId, readSourceData(sourceId));
        if (!channels.isEmpty()) {
            channelCache.put(sourceId, new ArrayList(channels));
        }
        return channels;
    }

    // ---- MAC / Stalker portal ----

    /** The portal base URL of a saved mac source (host[:port] gets http://). */
    public static String portalBaseUrl(JSONObject source) {
        return serverBaseUrl(source.optString("mac_portal", ""));
    }

    private static java.util.LinkedHashMap<String, String> portalHeaders(String mac, String token) {
        java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG250; Link: WiFi");
        headers.put("Cookie", "mac=" + mac + "; stb_lang=en; timezone=UTC");
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    /** JSON (org.json) as plain maps and lists, for PortalAuth and BackupManager. */
    public static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * One portal call through performRequest; the {"js": …} envelope is removed. HTTP errors,
     * a refused authorization and block answers are errors.
     */
    public final Object portalCall(String endpoint, String portalKey, String mac, String token, java.util.Map<String, String> params, long timeoutMs) throws Exception {
        StringBuilder query = new StringBuilder();
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        app.portal.RequestState state = new app.portal.RequestState(endpoint + (endpoint.contains("?") ? "&" : "?") + query, portalKey, true, false, params, portalHeaders(mac, token), app.background.net.ThreadTimer.elapsed() + timeoutMs * 1000000L, "");
        billing.callback.HttpResponse response = performRequest(state);
        if (response.error != null) {
            throw response.error instanceof Exception ? (Exception) response.error : new java.io.IOException(response.error);
        }
        if (response.code == 429 || response.code == 503) {
            throw new app.portal.CooldownException(response.code);
        }
        if (response.code < 200 || response.code >= 300) {
            throw new app.portal.HttpStatusException(response.code);
        }
        Object root;
        try {
            root = toJava(parseJsonText(response.body));
        } catch (org.json.JSONException e) {
            throw new java.io.IOException("Portal: neispravan odgovor");
        }
        Object inner = root instanceof java.util.Map && ((java.util.Map) root).containsKey("js") ? ((java.util.Map) root).get("js") : root;
        for (Object node : new Object[]{root, inner}) {
            if (node instanceof java.util.Map) {
                String reason = BackupManager.classifyBlockReason((java.util.Map) node);
                if (!reason.isEmpty()) {
                    throw new app.portal.StreamStateException("Portal blocked: " + reason);
                }
                java.util.Map map = (java.util.Map) node;
                if ("1".equals(String.valueOf(map.get("status"))) && map.get("block_msg") != null) {
                    throw new java.io.IOException(String.valueOf(map.get("block_msg")));
                }
            }
        }
        return inner;
    }

    /** Handshake on the portal's endpoints (PortalPaths) with PortalAuth's variants, then get_profile. */
    public final String[] portalHandshake(JSONObject source) throws Exception {
        String portal = portalBaseUrl(source);
        String mac = source.optString("mac_address", "").toUpperCase(Locale.US);
        String key = portal + "|" + mac;
        Exception last = null;
        ArrayList<String> endpoints = new ArrayList<>();
        String working = source.optString("mac_working_api", "");
        if (!working.isEmpty()) {
            endpoints.add(working);
        }
        for (Object url : app.portal.PortalPaths.buildAllUrls(portal)) {
            if (url != null && !String.valueOf(url).isEmpty() && !endpoints.contains(String.valueOf(url))) {
                endpoints.add(String.valueOf(url));
            }
        }
        for (String endpoint : endpoints) {
            for (Object variant : app.portal.PortalAuth.buildHandshakeParams()) {
                checkLoadCancelled();
                try {
                    Object answer = portalCall(endpoint, key, mac, "", (java.util.Map<String, String>) variant, 3500);
                    String token = app.portal.PortalAuth.findTokenValue(answer);
                    if (token.isEmpty()) {
                        last = new java.io.IOException("Portal nije dao token");
                        continue;
                    }
                    java.util.LinkedHashMap<String, String> profile = app.portal.PortalAuth.mapOf("type", "stb", "action", "get_profile", "hd", "1", "sn", source.optString("mag_serial", ""), "device_id", source.optString("mag_id1", ""), "device_id2", source.optString("mag_id2", ""), "signature", source.optString("mag_key", ""), "JsHttpRequest", "1-xml");
                    Object answer2 = portalCall(endpoint, key, mac, token, profile, 3500);
                    String fresh = app.portal.PortalAuth.findTokenValue(answer2);
                    if (!fresh.isEmpty()) {
                        token = fresh;
                    }
                    String[] session = {endpoint, token};
                    portalSessions.put(key, session);
                    return session;
                } catch (app.portal.HttpStatusException e) {
                    last = e;
                    if (e.code == 404 || e.code == 405) {
                        break;
                    }
                } catch (app.portal.StreamStateException | app.portal.CooldownException e) {
                    throw e;
                } catch (java.io.IOException e) {
                    last = e;
                    if (e.getMessage() != null && !e.getMessage().startsWith("Portal")) {
                        break;
                    }
                }
            }
        }
        throw last != null ? last : new java.io.IOException("Portal nije dostupan");
    }

    /** A MAC portal's live channels: handshake, genres, then all channels (get_all_channels). */
    public final ArrayList<Channel> loadMacChannels(JSONObject source) throws Exception {
        String[] session = portalHandshake(source);
        String portal = portalBaseUrl(source);
        String mac = source.optString("mac_address", "").toUpperCase(Locale.US);
        String key = portal + "|" + mac;
        java.util.HashMap<String, String> genres = new java.util.HashMap<>();
        Object answer = portalCall(session[0], key, mac, session[1], app.portal.PortalAuth.mapOf("type", "itv", "action", "get_genres", "JsHttpRequest", "1-xml"), 45000);
        if (answer instanceof java.util.List) {
            for (Object item : (java.util.List) answer) {
                if (item instanceof java.util.Map) {
                    java.util.Map genre = (java.util.Map) item;
                    genres.put(String.valueOf(genre.get("id")), String.valueOf(genre.get("title")));
                }
            }
        }
        Object list = portalCall(session[0], key, mac, session[1], app.portal.PortalAuth.mapOf("type", "itv", "action", "get_all_channels", "JsHttpRequest", "1-xml"), 30000);
        if (list instanceof java.util.Map && ((java.util.Map) list).get("data") instanceof java.util.List) {
            list = ((java.util.Map) list).get("data");
        }
        ArrayList<Channel> channels = new ArrayList<>();
        if (list instanceof java.util.List) {
            for (Object item : (java.util.List) list) {
                if (item instanceof java.util.Map) {
                    Channel channel = parseChannel(new JSONObject((java.util.Map) item), portal, mac, "", "live", genres);
                    if (channel != null) {
                        channels.add(channel);
                    }
                }
            }
        }
        return channels;
    }

    /** CatalogueLoader's mac step: the portal's channels are loaded and published with a status. */
    public final void loadMacSource(app.ui.ExpiringItem state) throws Exception {
        JSONObject source = state.source;
        String id = source.optString("id", "");
        ArrayList<Channel> channels = loadSourceChannels(source);
        checkLoadCancelled();
        if (channels.isEmpty()) {
            setSourceStatus(id, "EMPTY", true, "");
        } else {
            publishChannels(id, "mac", channels);
            setSourceStatus(id, "CATALOGUE_OK", true, channels.size() + " stavki");
        }
    }

    /** CatalogueLoader: start and end of one source's load. */
    public final void beginLoad(app.ui.ExpiringItem state) {
        state.isLoading = true;
    }

    public final void endLoad(app.ui.ExpiringItem state) {
        state.isLoading = false;
        state.isComplete = true;
    }

    /** The active source's id, "" when none (CatalogueLoader, DialogClickListener). */
    public final String currentSourceId() {
        return getActiveSourceId();
    }

    // ---- source forms ----

    /** Request codes of the file pickers of the source forms. */
    public static final int REQUEST_M3U_FILE = 40716;
    public static final int REQUEST_MAG_ID_FILE = 40717;
    /** The form fields a picked file fills (the list name, or ID1/ID2/serial/key). */
    private EditText[] pendingFileFields;

    /** A form field in the content column, 48 dp tall, with a 10 dp gap after it. */
    public final void addInput(EditText input) {
        content.addView(input, new LinearLayout.LayoutParams(-1, dp(48)));
        addSpacer(content);
    }

    /** A 10 dp gap in a form column. */
    public final void addSpacer(LinearLayout column) {
        column.addView(new android.widget.Space(this), new LinearLayout.LayoutParams(1, dp(10)));
    }

    /**
     * The server field of a form in a row with the hint of what it takes: only server:port, the
     * portal path and scheme are found by the app.
     */
    public final View wrapHostInput(EditText input) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView prefix = makeText(14, "http://");
        prefix.setTextColor(Color.GRAY);
        prefix.setPadding(0, 0, dp(6), 0);
        row.addView(prefix, new LinearLayout.LayoutParams(-2, -1));
        row.addView(input, new LinearLayout.LayoutParams(0, -1, 1.0F));
        return row;
    }

    /** A MAC field: upper-case hex pairs with colons as they are typed (MacAddressWatcher). */
    public static void applyMacFormatting(EditText input) {
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(17)});
        input.addTextChangedListener(new app.ui.MacAddressWatcher(new boolean[1], new boolean[1], input));
    }

    /** The MAC of the device's network interface (wlan0/eth0), "" when Android hides it. */
    public static String deviceMacAddress() {
        try {
            for (java.net.NetworkInterface face : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                String name = face.getName();
                if (!"wlan0".equalsIgnoreCase(name) && !"eth0".equalsIgnoreCase(name)) {
                    continue;
                }
                byte[] address = face.getHardwareAddress();
                if (address == null || address.length != 6) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : address) {
                    text.append(text.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02X", b & 0xFF));
                }
                String mac = text.toString();
                if (!"02:00:00:00:00:00".equals(mac)) {
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Opens the system file picker; the picked file fills fields (see onSourceFileResult). */
    public final void pickSourceFile(int requestCode, EditText[] fields) {
        pendingFileFields = fields;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            showToast("Nema aplikacije za odabir fajla");
        }
    }

    /**
     * The result of a source form's file picker; false for other request codes. An M3U file is
     * copied into the app's files and saved as an M3U source; a MAG ID file (key=value lines or
     * JSON: id1/device_id, id2/device_id2, serial/sn, key/signature) fills the four fields.
     */
    public final boolean onSourceFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_M3U_FILE && requestCode != REQUEST_MAG_ID_FILE) {
            return false;
        }
        EditText[] fields = pendingFileFields;
        pendingFileFields = null;
        if (resultCode != RESULT_OK || data == null || data.getData() == null || fields == null) {
            return true;
        }
        try {
            String text;
            try (java.io.InputStream input = getContentResolver().openInputStream(data.getData())) {
                if (input == null) {
                    throw new java.io.IOException("no stream");
                }
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                    if (bytes.size() > 160L * 1024 * 1024) {
                        throw new java.io.IOException("Fajl je prevelik");
                    }
                }
                text = new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
            }
            if (requestCode == REQUEST_M3U_FILE) {
                parseM3u(text);
                File dir = new File(getFilesDir(), "playlist_files");
                dir.mkdirs();
                File file = new File(dir, "list_" + System.currentTimeMillis() + ".m3u");
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                    out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                JSONObject source = new JSONObject();
                source.put("type", "m3u");
                source.put("name", fields[0].getText().toString().trim());
                source.put("m3u_url", android.net.Uri.fromFile(file).toString());
                addSource(source);
            } else {
                String[][] names = {{"id1", "device_id", "mag_id1"}, {"id2", "device_id2", "mag_id2"}, {"serial", "sn", "mag_serial"}, {"key", "signature", "mag_key"}};
                java.util.HashMap<String, String> values = new java.util.HashMap<>();
                String trimmed = text.trim();
                if (trimmed.startsWith("{")) {
                    JSONObject object = new JSONObject(trimmed);
                    for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                        String key = it.next();
                        values.put(key.toLowerCase(Locale.US), object.optString(key, "").trim());
                    }
                } else {
                    for (String line : trimmed.split("\r?\n")) {
                        int at = line.indexOf('=') >= 0 ? line.indexOf('=') : line.indexOf(':');
                        if (at > 0) {
                            values.put(line.substring(0, at).trim().toLowerCase(Locale.US).replace(' ', '_'), line.substring(at + 1).trim());
                        }
                    }
                }
                int filled = 0;
                for (int i = 0; i < names.length && i < fields.length; i++) {
                    for (String name : names[i]) {
                        String value = values.get(name);
                        if (value != null && !value.isEmpty()) {
                            fields[i].setText(value);
                            filled++;
                            break;
                        }
                    }
                }
                showToast(filled == 0 ? "U fajlu nema MAG ID podataka" : "MAG ID podaci uvezeni");
            }
        } catch (Exception e) {
            showToast("Ne mogu učitati fajl: " + describeError(e));
        }
        return true;
    }

    /** Preference key of the device/header profile chosen for a saved server. */
    public static String profileKey(String sourceId) {
        return "device_profile_v511_" + (sourceId == null ? "" : sourceId);
    }

    /** Reloads a saved source's catalogue (with activate, it becomes the active source first). */
    public final void reloadServer(JSONObject source, boolean activate) {
        String id = source.optString("id", "");
        if (activate || id.equals(getActiveSourceId())) {
            removeSource(id);
            openSource(source, true);
        } else {
            removeSource(id);
            loadSourceInBackground(source);
        }
        showToast("Osvježavanje liste: " + sourceName(source));
    }

    // ---- groups of a source ----

    /** Group names per source id (live list), hidden ones left out; rebuilt after hiding. */
    public final java.util.Map<String, ArrayList> groupCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** Built group rows per source id; dropped when the groups change. */
    public final java.util.Map<String, View> groupViewCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** Text filter of the group manager; "" shows every group. */
    public String groupFilter = "";

    /** Hidden group names of a source and list type (Uređivanje grupa); a new, changeable set. */
    public final java.util.HashSet<String> getDeletedGroups(String sourceId, String type) {
        java.util.Set<String> stored = prefs.getStringSet(buildDeletedGroupsKey(sourceId, type), null);
        return stored == null ? new java.util.HashSet<>() : new java.util.HashSet<>(stored);
    }

    /** Forgets the groups shown for a source after its hidden groups were restored. */
    public final void resetDeletedGroups(String sourceId) {
        groupCache.remove(sourceId);
        groupViewCache.remove(sourceId);
    }

    /** The source whose groups are shown: the active one. */
    public final String currentSection() {
        return getActiveSourceId();
    }

    /** All group names of a source's live list, in list order. */
    public final ArrayList loadGroups(String sourceId) {
        java.util.LinkedHashSet<String> groups = new java.util.LinkedHashSet<>();
        for (Channel channel : channelsOf(sourceId)) {
            if ((channel.type == null || "live".equals(channel.type)) && channel.group != null) {
                groups.add(channel.group);
            }
        }
        return new ArrayList(groups);
    }

    /** The groups without those hidden for the source (live list) and without the filter's misses. */
    public final ArrayList filterGroups(String sourceId, ArrayList groups) {
        java.util.HashSet<String> hidden = getDeletedGroups(sourceId, "live");
        String filter = groupFilter == null ? "" : groupFilter.trim().toLowerCase(Locale.ROOT);
        ArrayList kept = new ArrayList();
        for (Object group : groups) {
            String name = String.valueOf(group);
            if (!hidden.contains(name) && (filter.isEmpty() || name.toLowerCase(Locale.ROOT).contains(filter))) {
                kept.add(name);
            }
        }
        return kept;
    }

    /** Keeps a source's group list; when the source's groups screen is open it is redrawn. */
    public final void showGroups(String sourceId, ArrayList groups) {
        groupCache.put(sourceId, groups);
        if (("source_groups:" + sourceId).equals(currentScreen)) {
            openSourceGroups(sourceId);
        }
    }

    /**
     * The live groups of a source: one row per group (hidden groups left out) with its channel
     * count; a row opens the group's channels. While the catalogue loads the screen says so.
     */
    public final void openSourceGroups(String sourceId) {
        currentScreen = "source_groups:" + sourceId;
        LinearLayout screen = buildScreen("TV", false, true);
        JSONObject source = null;
        JSONArray sources = loadSavedSources();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject item = sources.optJSONObject(i);
            if (item != null && sourceId.equals(item.optString("id", ""))) {
                source = item;
            }
        }
        ArrayList<Channel> channels = channelsOf(sourceId);
        ArrayList groups = filterGroups(sourceId, loadGroups(sourceId));
        String[] status = sourceStatus.get(sourceId);
        setHeader(source == null ? "Grupe" : sourceName(source), groups.size() + " grupa • " + channels.size() + " stavki");
        if (groups.isEmpty()) {
            String text = status == null || "RUNNING".equals(status[0]) ? "Učitavanje liste…" : ("Lista nije učitana (" + status[0] + ") " + status[2]).trim();
            statusHintView = addNote(text, 64);
        } else {
            ScrollView scroll = new ScrollView(this);
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            for (Object entry : groups) {
                String group = String.valueOf(entry);
                ArrayList<Channel> inGroup = new ArrayList<>();
                for (Channel channel : channels) {
                    if (group.equals(channel.group) && (channel.type == null || "live".equals(channel.type))) {
                        inGroup.add(channel);
                    }
                }
                TextView row = makeMenuRow(group + "  (" + inGroup.size() + ")", "📂");
                row.setTag("group:" + group);
                row.setOnClickListener(v -> {
                    currentScreen = "source_group_channels:" + sourceId;
                    LinearLayout page = buildScreen("TV", false, true);
                    setHeader(group, inGroup.size() + " kanala");
                    showItemList("channel", inGroup);
                    setContentView(page);
                });
                list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            }
            scroll.addView(list);
            content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        }
        setContentView(screen);
    }

    /**
     * Uređivanje grupa of the active source for one list type: a box per group (select-all on
     * top), "Izbriši označene" hides the checked ones (ActionClickListener2 kind 3 →
     * GroupDeleteListener), "Vrati grupe" restores them (PlaylistLinkClickListener mode 1).
     */
    public final void reopenGroupManager(String type, String title) {
        String sourceId = getActiveSourceId();
        currentScreen = "group_manager:" + type;
        LinearLayout screen = buildScreen("POSTAVKE", false, true);
        java.util.HashSet<String> hidden = getDeletedGroups(sourceId, type);
        setHeader("Uređivanje grupa", (title == null ? "" : title) + " • skriveno: " + hidden.size());
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (Channel channel : channelsOf(sourceId)) {
            if ((channel.type == null ? "live" : channel.type).equals(type) && channel.group != null && !hidden.contains(channel.group)) {
                names.add(channel.group);
            }
        }
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        java.util.LinkedHashMap<android.widget.CheckBox, String> checks = new java.util.LinkedHashMap<>();
        boolean[] guard = new boolean[1];
        android.widget.CheckBox all = new android.widget.CheckBox(this);
        all.setText("Označi sve");
        all.setTextColor(textColor());
        list.addView(all, new LinearLayout.LayoutParams(-1, dp(48)));
        for (String name : names) {
            android.widget.CheckBox box = new android.widget.CheckBox(this);
            box.setText(name);
            box.setTextColor(textColor());
            box.setOnCheckedChangeListener(new app.ui.SelectAllCheckListener(guard, checks, all));
            checks.put(box, name);
            list.addView(box, new LinearLayout.LayoutParams(-1, dp(48)));
        }
        all.setOnCheckedChangeListener(new app.ui.SelectAllListener(guard, checks));
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button delete = createButton("Izbriši označene");
        delete.setOnClickListener(v -> hideCheckedGroups(sourceId, type, checks, title));
        buttons.addView(delete, new LinearLayout.LayoutParams(dp(240), dp(56)));
        Button restore = createButton("Vrati grupe");
        restore.setOnClickListener(v -> restoreHiddenGroups(sourceId, type));
        buttons.addView(restore, new LinearLayout.LayoutParams(dp(200), dp(56)));
        content.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(screen);
    }

    /** Hides the checked groups of a source's list through GroupDeleteListener (ActionClickListener2 kind 3 once its dialog compiles). */
    public final void hideCheckedGroups(String sourceId, String type, java.util.Map<android.widget.CheckBox, String> checks, String title) {
        java.util.HashSet<String> hidden = getDeletedGroups(sourceId, type);
        int checked = 0;
        for (java.util.Map.Entry<android.widget.CheckBox, String> entry : checks.entrySet()) {
            if (entry.getKey().isChecked()) {
                checked++;
                hidden.add(entry.getValue());
            }
        }
        if (checked == 0) {
            showToast("Nijedna grupa nije označena");
            return;
        }
        new app.ui.GroupDeleteListener(this, sourceId, type, hidden, checked, title).onClick(activeDialog, android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Forgets a source's hidden groups of a list type (the work of ActionClickListener kind 2). */
    public final void restoreHiddenGroups(String sourceId, String type) {
        prefs.edit().remove(buildDeletedGroupsKey(sourceId, type)).apply();
        resetDeletedGroups(sourceId);
        showToast("Filter obrisanih grupa je uklonjen. Osvježi server.");
        refreshCurrentScreen();
        if (currentScreen.startsWith("group_manager:")) {
            reopenGroupManager(type, "");
        }
    }

    // ---- switching the active source ----

    /** The source row chosen in the live sidebar (ItemClickListener kind 2). */
    public String selectedSourceId = "";
    public int selectedSourceIndex = -1;
    public boolean hasSelectedSource;
    public String lastSourceId = "";
    /** The source whose groups are unfolded in the live sidebar, "" when none. */
    public String expandedSourceId = "";
    /** The source name whose category was chosen last (ChannelClickListener). */
    public String selectedSource;
    public String currentCategoryLabel;
    /** A source switch in progress (ActionClickListener2 kind 0). */
    public String switchingSourceId;
    public volatile boolean sourceSwitchActive;
    public volatile int sourceSwitchGeneration;

    /** Makes a saved source the active one and loads it (ItemClickListener, ActionClickListener2). */
    public final void switchSource(JSONObject source, boolean reload) {
        sourceSwitchGeneration++;
        openSource(source, reload);
    }

    /** The active source's id as last applied here (DialogClickListener sets it before applying). */
    public String activeSourceId = "";
    private View activeMarkedView;

    /** applySource, then with reload the source's catalogue is loaded again. */
    public final void applySource(JSONObject source, boolean reload) {
        applySource(source);
        if (reload || !channelCache.containsKey(source.optString("id", ""))) {
            loadSourceInBackground(source);
        }
    }

    /** Marks the chosen row of the live sidebar; the previous mark is cleared. */
    public final void markActive(View view) {
        if (activeMarkedView != null && activeMarkedView != view) {
            activeMarkedView.setBackground(null);
            activeMarkedView.setSelected(false);
        }
        activeMarkedView = view;
        if (view != null) {
            view.setSelected(true);
            view.setBackground(roundedBackground(Color.argb(90, Color.red(accentColor()), Color.green(accentColor()), Color.blue(accentColor())), 8));
        }
    }

    /** Screen key part of a source. */
    public final String sourceKey(String sourceId) {
        return "source:" + (sourceId == null ? "" : sourceId);
    }

    /** Key of a section screen of a source, e.g. screenKey("live", sourceKey(id)). */
    public static String screenKey(String section, String sourceKey) {
        return section + "|" + sourceKey;
    }

    /** Opens a screen by its key: "live|source:<id>" is that source's groups. */
    public final void openScreen(String key) {
        String prefix = screenKey("live", sourceKey(""));
        if (key != null && key.startsWith(prefix)) {
            openSourceGroups(key.substring(prefix.length()));
        } else {
            refreshCurrentScreen();
        }
    }

    /** Folds a source's groups away in the live sidebar: its built rows are dropped. */
    public final void collapseSource(String sourceId) {
        groupViewCache.remove(sourceId);
        if (sourceId != null && sourceId.equals(expandedSourceId)) {
            expandedSourceId = "";
        }
    }

    /** The cached catalogue text of a source ("" when it was never loaded). */
    public final String readSourceData(String sourceId) {
        File file = catalogueSnapshotFile(sourceId);
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The channels of a source's cached catalogue text (one JSON line per channel). */
    public final ArrayList<Channel> parseChannels(String sourceId, String data) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (data == null) {
            return channels;
        }
        for (String line : data.split("\n")) {
            Channel channel = parseChannel(line);
            if (channel != null) {
                if (channel.sourceId == null || channel.sourceId.isEmpty()) {
                    channel.sourceId = sourceId;
                }
                channels.add(channel);
            }
        }
        return channels;
    }

    // ---- end of sources and catalogues ----

    // ---- Radio ----

    /**
     * The radio directory the app asks when the "radio_api_base" setting is unset: a public
     * station directory answering /json/stations/search (the only path the code asks for).
     */
    public static final String DEFAULT_RADIO_API_BASE = "https://all.api.radio-browser.info";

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

    // ---- end of radio ----

    // ---- Account and maintenance ----

    /** Request codes of the documents and screens the account and maintenance entries open. */
    public static final int REQUEST_EXPORT_SETTINGS = 40713;
    public static final int REQUEST_EXPORT_SERVERS = 40714;
    public static final int REQUEST_IMPORT_SERVERS = 40715;
    public static final int REQUEST_BACKUP_FOLDER = 40716;
    public static final int REQUEST_RESTORE_BACKUP = 40717;
    public static final int REQUEST_WEB_EDITOR = 40720;

    /** Set while a restore (zip staged for the next start, or settings JSON at once) runs. */
    public final AtomicBoolean restoreInProgress = new AtomicBoolean(false);
    /** A restore was staged or applied in this session; the app restarts to use it. */
    public volatile boolean restoreApplied;
    /** Set while a server-list or settings export/import copies its JSON. */
    public final AtomicBoolean jsonCopyRunning = new AtomicBoolean(false);
    /** Held while the EPG database is copied into a backup. */
    public final Object epgDatabaseLock = new Object();
    /** Google Play's in-app update client, made on first use. */
    public update.UpdateManager appUpdateManager;
    /**
     * Install-state listener registered with appUpdateManager. The app has none of its own: Play
     * updates are completed from the update check's result (MainActivityCallbacks).
     */
    public Object updateListener;

    /**
     * Opens the system document picker for a JSON copy: 40714 saves the server list, 40713 the
     * settings, 40715 picks a server list to import. The result comes back to onActivityResult.
     */
    public final void startRequest(int code) {
        Intent intent;
        if (code == REQUEST_EXPORT_SERVERS || code == REQUEST_EXPORT_SETTINGS) {
            String stamp = new java.text.SimpleDateFormat("yyyyMMdd-HHmm", Locale.ROOT).format(new java.util.Date());
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/json")
                    .putExtra(Intent.EXTRA_TITLE, (code == REQUEST_EXPORT_SERVERS ? "servers-" : "settings-") + stamp + ".json");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "text/plain", "application/octet-stream"});
        }
        openDocumentPicker(intent, code);
    }

    /**
     * Održavanje's backup buttons: true picks the folder that gets the two alternating backup
     * zips (the first backup is written at once); false picks a backup zip or settings JSON to
     * restore.
     */
    public final void transferBackup(boolean chooseFolder) {
        if (chooseFolder) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            openDocumentPicker(intent, REQUEST_BACKUP_FOLDER);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/zip", "application/json", "application/octet-stream"});
        openDocumentPicker(intent, REQUEST_RESTORE_BACKUP);
    }

    private void openDocumentPicker(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception unavailable) {
            showToast("Odabir datoteka nije dostupan na ovom uređaju");
        }
    }

    /**
     * Writes a full backup into the chosen folder off the UI thread (one at a time, shared with
     * erase). Says how it went; a failure leaves the previous backup in place.
     */
    public final void runExternalBackup() {
        String tree = prefs.getString("external_backup_tree_v4150", "");
        if (tree == null || tree.isEmpty()) {
            showToast("Najprije odaberite mapu za kopiju");
            return;
        }
        if (!backupOperationRunning.compareAndSet(false, true)) {
            showToast("Sačekajte završetak kopiranja");
            return;
        }
        android.net.Uri treeUri = android.net.Uri.parse(tree);
        new Thread(() -> {
            try {
                BackupManager.createBackup(this, prefs, treeUri, epgDatabaseLock);
                showToast("Sigurnosna kopija spremljena i provjerena");
            } catch (Exception error) {
                handler.post(new ErrorMessageTask(this, error, 0));
            } finally {
                backupOperationRunning.set(false);
            }
        }, "GG-backup").start();
    }

    /**
     * Play's in-app update applies only to installs from Google Play; for any other install the
     * update check asks the app's own catalogue only.
     */
    public final boolean isPlayUpdateCheckDisabled() {
        try {
            String installer = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                    ? getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName()
                    : getPackageManager().getInstallerPackageName(getPackageName());
            return !"com.android.vending".equals(installer);
        } catch (Exception unknown) {
            return true;
        }
    }

    /**
     * The web playlist editor closed: the sources it deleted (already removed from the saved
     * list) are dropped from this session too, and the screen shows the lists as they are now.
     */
    public final void onWebEditorClosed(Intent data) {
        String deleted = data == null ? null : data.getStringExtra("editor_deleted");
        if (deleted == null) {
            refreshCurrentScreen();
            return;
        }
        try {
            JSONArray ids = new JSONArray(deleted);
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i, "");
                if (id.isEmpty()) {
                    continue;
                }
                channelCache.remove(id);
                if (id.equals(currentLiveSource)) {
                    currentLiveSource = null;
                    currentLiveGroup = null;
                    currentLiveChannels = null;
                }
                if (id.equals(prefs.getString("last_live_source", ""))) {
                    prefs.edit().remove("last_live_source").remove("last_live_group").apply();
                }
            }
            if (ids.length() > 0) {
                showToast("Web-editor: obrisano lista " + ids.length());
            }
        } catch (Exception ignored) {
        }
        refreshCurrentScreen();
    }

    /**
     * Održavanje's actions under the storage summary: the backup folder and a backup now, the
     * removal of the folder's backups, the JSON exports and import of the server list and
     * settings, restore, and clearing the temporary cache.
     */
    public final void addMaintenanceActions() {
        String tree = prefs.getString("external_backup_tree_v4150", "");
        long lastBackup = prefs.prefs.getLong("external_backup_success_v4150", 0L);
        addNote(tree == null || tree.isEmpty() ? "Mapa za sigurnosnu kopiju nije odabrana."
                : "Zadnja provjerena kopija: " + (lastBackup <= 0L ? "još nema"
                : new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new java.util.Date(lastBackup))), 0);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] labels = {"Odaberi mapu za potpunu kopiju", "Ažuriraj kopiju sada", "Vrati sigurnosnu kopiju", "Izvezi listu servera (JSON)", "Izvezi postavke (JSON)", "Uvezi listu servera (JSON)", "Obriši kopije u odabranoj mapi", "Očisti privremeni cache"};
        Runnable[] actions = {() -> transferBackup(true), this::runExternalBackup, () -> transferBackup(false), () -> startRequest(REQUEST_EXPORT_SERVERS), () -> startRequest(REQUEST_EXPORT_SETTINGS), () -> startRequest(REQUEST_IMPORT_SERVERS), this::deleteFolderBackups, this::clearTemporaryCache};
        ArrayList<View> focusables = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            Button button = createButton(labels[i]);
            Runnable action = actions[i];
            button.setOnClickListener(v -> action.run());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(52));
            params.setMargins(0, 0, 0, dp(6));
            list.addView(button, params);
            focusables.add(button);
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setupFocusChain(scroll, focusables);
    }

    /** Removes both backup zips from the chosen folder (off the UI thread, one job at a time). */
    public final void deleteFolderBackups() {
        String tree = prefs.getString("external_backup_tree_v4150", "");
        if (tree == null || tree.isEmpty()) {
            showToast("Mapa za kopiju nije odabrana");
            return;
        }
        if (!backupOperationRunning.compareAndSet(false, true)) {
            showToast("Sačekajte završetak kopiranja");
            return;
        }
        android.net.Uri treeUri = android.net.Uri.parse(tree);
        new Thread(() -> {
            try {
                BackupManager.deleteOldBackups(this, treeUri);
                prefs.edit().remove("external_backup_slot_v4150").remove("external_backup_success_v4150").apply();
                showToast("Kopije u odabranoj mapi obrisane");
                handler.post(this::refreshCurrentScreen);
            } catch (Exception error) {
                handler.post(new ErrorMessageTask(this, error, 0));
            } finally {
                backupOperationRunning.set(false);
            }
        }, "GG-delete-backups").start();
    }

    /** Drops decoded images and the files in the cache folder; saved lists and settings stay. */
    public final void clearTemporaryCache() {
        try {
            bitmapCache.evictAll();
        } catch (Exception ignored) {
        }
        File[] children = getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        showToast("Privremeni cache očišćen. Spremljene liste nisu obrisane.");
        refreshCurrentScreen();
    }

    /** After a server-list import: the screen shown is rebuilt from the merged saved list. */
    public final void reloadServerList() {
        refreshCurrentScreen();
    }

    /** Results of this section's pickers and screens; false for other request codes. */
    public final boolean onAccountActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WEB_EDITOR:
                onWebEditorClosed(data);
                return true;
            case REQUEST_BACKUP_FOLDER: {
                android.net.Uri tree = data == null ? null : data.getData();
                if (resultCode != RESULT_OK || tree == null) {
                    return true;
                }
                try {
                    getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception ignored) {
                    // Without a lasting grant the folder still works for this session.
                }
                prefs.edit().putString("external_backup_tree_v4150", tree.toString()).apply();
                externalBackupEnabled = true;
                runExternalBackup();
                return true;
            }
            default:
                return false;
        }
    }

    // ---- end of account and maintenance ----

    // ---- Local media ----

    /** The storage folder (or USB drive) whose files the local media list shows. */
    public android.net.Uri localMediaTree;
    /** Status line and file rows of the local media list being shown. */
    public TextView localMediaStatus;
    public LinearLayout localMediaList;

    /** The MULTIMEDIA screen's entries: video, audio and pictures of the chosen folder, and the folder browser. */
    public final void addMultimediaEntries() {
        String[][] rows = {{"Video", "🎬", "video"}, {"Audio", "🎵", "audio"}, {"Slike", "🖼", "image"}, {"Pregledaj mape / USB", "📁", null}};
        for (String[] row : rows) {
            TextView entry = makeMenuRow(row[0], row[1]);
            String kind = row[2];
            entry.setOnClickListener(v -> {
                if (kind == null) {
                    startActivity(new Intent().setClassName(this, "pe.allerix.iptv.LocalFolderActivityV145"));
                } else {
                    openLocalMedia(kind);
                }
            });
            content.addView(entry, new LinearLayout.LayoutParams(-1, dp(52)));
        }
    }

    /**
     * Lists the files of one kind ("video", "audio" or "image") found in the storage folder or USB
     * drive chosen in the folder browser, including its subfolders; a file opens in the local player
     * or picture viewer. Without a chosen folder the screen offers the folder picker.
     */
    public final void openLocalMedia(String kind) {
        currentScreen = "local_media_" + kind;
        LinearLayout screen = buildScreen("MULTIMEDIA", false, true);
        setHeader("video".equals(kind) ? "Video" : "audio".equals(kind) ? "Audio" : "Slike", "Datoteke iz odabrane mape ili USB-a");
        String saved = getSharedPreferences("local_folders_v145", MODE_PRIVATE).getString("tree", "");
        Button choose = createButton(saved.isEmpty() ? "Odaberi mapu / USB" : "Druga mapa / USB");
        choose.setOnClickListener(v -> startActivity(new Intent().setClassName(this, "pe.allerix.iptv.LocalFolderActivityV145")));
        content.addView(choose, new LinearLayout.LayoutParams(-2, dp(52)));
        localMediaStatus = addNote(saved.isEmpty() ? "Mapa nije odabrana." : "Tražim datoteke…", 44);
        localMediaList = new LinearLayout(this);
        localMediaList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(localMediaList);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        localMediaTree = saved.isEmpty() ? null : android.net.Uri.parse(saved);
        if (localMediaTree != null) {
            android.net.Uri tree = localMediaTree;
            // The same work as TaggedRunnable's default kind: collect off the UI thread, then list.
            backgroundExecutor.execute(() -> {
                ArrayList list = new ArrayList<>();
                try {
                    collectDocuments(tree, android.provider.DocumentsContract.getTreeDocumentId(tree), kind, list, 0);
                } catch (Throwable ignored) {
                }
                runOnUiThread(new app.ui.DocumentListTask(this, list, kind, 0));
            });
        }
        setContentView(screen);
        focusSideMenu("MULTIMEDIA");
    }

    /**
     * Adds to list the files of the given kind under the document docId of the tree, as
     * DocumentEntry, going at most 5 folders deep and stopping at 1000 files. A file is of a kind by
     * its MIME type or, when the provider gives none, by its extension.
     */
    public final void collectDocuments(android.net.Uri tree, String docId, String kind, ArrayList list, int depth) {
        try (android.database.Cursor cursor = getContentResolver().query(
                android.provider.DocumentsContract.buildChildDocumentsUriUsingTree(tree, docId),
                new String[] {"document_id", "_display_name", "mime_type"}, null, null, "_display_name ASC")) {
            while (cursor != null && cursor.moveToNext() && list.size() < 1000) {
                String id = cursor.getString(0);
                String name = cursor.getString(1) == null ? "" : cursor.getString(1);
                String mime = cursor.getString(2) == null ? "" : cursor.getString(2);
                if (android.provider.DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) {
                    if (depth < 5) {
                        collectDocuments(tree, id, kind, list, depth + 1);
                    }
                    continue;
                }
                String lower = name.toLowerCase(Locale.ROOT);
                String extensions = "video".equals(kind) ? "mp4|mkv|avi|mov|webm|m4v|ts|3gp|mpg|mpeg|wmv|flv"
                        : "audio".equals(kind) ? "mp3|aac|m4a|flac|wav|ogg|opus|wma"
                        : "jpg|jpeg|png|webp|bmp|gif|heic|heif|avif";
                if (mime.startsWith(kind + "/") || (!mime.contains("/") || mime.equals("application/octet-stream")) && lower.matches(".*\\.(" + extensions + ")$")) {
                    app.ui.DocumentEntry entry = new app.ui.DocumentEntry();
                    entry.documentId = id;
                    entry.name = name;
                    entry.mimeType = mime;
                    entry.parentId = docId;
                    list.add(entry);
                }
            }
        }
    }

    // ---- end of local media ----

    // ---- Bucket 0: dispatch, start-up state and events ----
    // ---- end of bucket 0 ----

    // ---- Bucket 1: deferred actions, catalogue lists and subtitles ----

    // -- playback session and recovery state (DeferredAction kind 3) --

    /** The player surface of the playback screen. */
    public app.playerui.OverlayView playerView;
    /** The main-thread handler under the name the playback tasks use. */
    public final Handler mainHandler = handler;
    /** Bumped by every playUrl: errors and delayed retries check it to tell stale ones apart. */
    /** The URL the player was last given (playUrl). */
    public String currentStreamUrl;
    public int playbackSession;
    public boolean playbackStarting;
    public boolean errorShown;
    public boolean authFailed;
    public int retryCount;
    public int decoderErrorSession = -1;
    public int decoderErrorCount;
    public final reconnect.ReconnectTracker liveReconnectTracker = new reconnect.ReconnectTracker();
    public int liveChannelSession = -1;
    public boolean liveStreamFailed;
    public int liveWindowErrorSession = -1;
    public long lastRecoveryAt;
    public long recoveryStallMs;
    /** Rises while a live stream makes progress; the network retry compares it with its baseline. */
    public long liveProgressMarker;
    public Channel networkRetryChannel;
    public int networkRetrySession = -1;
    public int networkRetryCount;
    public long networkRetryBaseline;
    public long networkRetryDeadline;
    public int createLinkSession = -1;
    public boolean forceFreshLink;
    public final java.util.Set<String> codecFailures = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    public final java.util.Map<String, String> preferredCodecs = new java.util.concurrent.ConcurrentHashMap<>();
    public boolean usingRecentStream;
    public final com.google.android.gms.internal.ads.I2_2 recentStream = new com.google.android.gms.internal.ads.I2_2();
    public int alternateSession = -1;
    public int alternateAppliedSession = -1;
    public String alternateUrl = "";
    public String alternateValue = "";
    public String appliedAlternate = "";
    public final java.util.Map<String, String> alternatesByChannel = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Set<String> triedDeviceProfiles = new java.util.HashSet<>();
    public String deviceProfileOverride;
    public boolean usingSuperRoute;
    public boolean usingGoldRoute;
    public boolean usingXtreamRoute;
    public int sessionRefreshCount;
    public boolean fallbackAvailable = true;
    public final java.util.Map<String, String> resolvedLinks = new java.util.concurrent.ConcurrentHashMap<>();
    public String rejectedVodKey = "";
    public boolean vodUrlRejected;
    public boolean catchupActive;
    public Channel catchupChannel;
    public int catchupIndex;
    public final java.util.List<String> catchupUrls = new ArrayList<>();
    /** The item and details of the stream that was opened last (kept while a list reloads). */
    public Object currentStream;
    public Object currentStreamInfo;
    /** Resolved stream links by channel id. */
    public final LinkCache linkCache = new LinkCache();
    private Channel sessionChannel;
    private long sessionStartedAt;
    private int routeAttempts;
    private final java.util.Set<String> failedUrls = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private final java.util.Set<String> rejectedUrls = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private final java.util.Set<String> triedFallbacks = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private final java.util.Map<String, app.ui.CatalogueEntry> catalogueEntries = new java.util.concurrent.ConcurrentHashMap<>();

    /** Cache of resolved links; invalidate drops one so the next start resolves a fresh link. */
    public static final class LinkCache extends java.util.concurrent.ConcurrentHashMap<String, String> {
        public void invalidate(String key) {
            if (key != null) {
                remove(key);
            }
        }
    }

    /** True while a live channel (not a film, an episode or an archive) plays. */
    public final boolean isLivePlayback() {
        Channel channel = currentChannel;
        return channel != null && !(catchupActive && channel == catchupChannel) && !channel.isEpisode
                && !"movie".equals(channel.type) && !"series".equals(channel.type);
    }

    /** True while a film or an episode plays (they have resume positions). */
    private boolean isVodPlaying() {
        Channel channel = currentChannel;
        return channel != null && !(catchupActive && channel == catchupChannel)
                && (channel.isEpisode || "movie".equals(channel.type) || "series".equals(channel.type));
    }

    /** A new player with this activity's listener attached. */
    public final U.G_2 createPlayer() {
        U.G_2 created = new U.G_2(new player.PlayerBuilder(this));
        created.addListener(new app.ui.PlayerListener(this, created));
        return created;
    }

    /** The media item of a stream URL. */
    public final media.LoadResult buildMediaItem(String url) {
        return mediaitem.LoadResult.fromUri(android.net.Uri.parse(url == null ? "" : url.trim()));
    }

    /** Starts url in the player as a new playback session. */
    public final void playUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            showPlaybackError(url, "Nema adrese streama");
            return;
        }
        if (sessionChannel != currentChannel) {
            // A new channel starts with fresh recovery budgets.
            sessionChannel = currentChannel;
            triedDeviceProfiles.clear();
            triedFallbacks.clear();
            codecFailures.clear();
            sessionRefreshCount = 0;
            routeAttempts = 0;
            retryCount = 0;
            usingSuperRoute = false;
            usingGoldRoute = false;
            usingXtreamRoute = false;
            deviceProfileOverride = null;
            vodUrlRejected = false;
        }
        synchronized (this) {
            if (catchupActive && !catchupUrls.contains(url)) {
                // Anything but the archive's own URLs ends the archive playback.
                catchupActive = false;
            }
        }
        playbackSession++;
        sessionStartedAt = SystemClock.elapsedRealtime();
        currentStreamUrl = url;
        if (isLivePlayback()) {
            liveChannelSession = playbackSession;
        }
        playbackStarting = true;
        errorShown = false;
        if (player == null) {
            player = createPlayer();
        }
        if (playerView != null) {
            playerView.setPlayer(player);
        }
        long resumeMs = isVodPlaying() ? getSavedPosition(currentChannel) : 0L;
        player.stop();
        player.clearMediaItems();
        player.setMediaItem(buildMediaItem(url), resumeMs);
        player.prepare();
        player.play();
    }

    /** Clears the error and start flags of the current session before a (re)load. */
    public final void resetPlaybackState() {
        errorShown = false;
        authFailed = false;
        playbackStarting = true;
        liveStreamFailed = false;
        recoveryStallMs = 0L;
    }

    /** Stops the player and leaves it without items. */
    public final void stopPlayback() {
        catchupActive = false;
        playbackStarting = false;
        if (player != null) {
            try {
                saveResumePosition();
                player.stop();
                player.clearMediaItems();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Makes view visible above its siblings. */
    public final void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    public final void scrollToView(ScrollView scroll, View view) {
        scrollIntoView(scroll, view);
    }

    public final void hideLoadingIndicator() {
        hideLoading();
    }

    private String resumeKeyOf(Channel channel) {
        return "resume_pos_" + (channel == null ? "" : channelKey(channel));
    }

    /** Stores the VOD position (shortly before the end counts as finished). */
    public final void saveResumePosition() {
        Channel channel = currentChannel;
        if (player == null || channel == null || !isVodPlaying()) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        boolean finished = duration > 0 && position > duration - 30000L;
        prefs.edit().putLong(resumeKeyOf(channel), finished ? 0L : Math.max(0L, position)).apply();
    }

    /**
     * True for a few seconds after a live recovery was issued in this session, so its errors don't
     * stack restarts (a session started since then counts again).
     */
    public final boolean isLiveRecoveryBusy() {
        if (lastRecoveryAt != recoveryMarkAt) {
            recoveryMarkAt = lastRecoveryAt;
            recoverySession = playbackSession;
        }
        return lastRecoveryAt > 0 && recoverySession == playbackSession
                && SystemClock.elapsedRealtime() - lastRecoveryAt < 4000L;
    }

    private long recoveryMarkAt;
    private int recoverySession = -1;

    public final boolean startedWithin(long ms) {
        return SystemClock.elapsedRealtime() - sessionStartedAt < ms;
    }

    /**
     * Restarts a failed live stream after a growing pause (2, 4, 6 s), at most 4 times and not past
     * the deadline; progress since the baseline restarts the count. False when no retry is left.
     */
    public final boolean scheduleNetworkRetry() {
        if (currentChannel == null || !isLivePlayback()) {
            return false;
        }
        if (liveProgressMarker > networkRetryBaseline) {
            networkRetryBaseline = liveProgressMarker;
            networkRetryCount = 0;
        }
        if (networkRetryCount >= 4 || SystemClock.elapsedRealtime() > networkRetryDeadline) {
            return false;
        }
        networkRetryCount++;
        final int session = playbackSession;
        final Channel channel = currentChannel;
        handler.postDelayed(() -> {
            if (playbackSession == session && currentChannel == channel && !isFinishing()) {
                restartLive("mre\u017ea \u2022 ponovni poku\u0161aj " + networkRetryCount);
            }
        }, 2000L * networkRetryCount);
        return true;
    }

    /** Restarts the current live channel, resolving a fresh link when one is forced. */
    public final void restartLive(String reason) {
        Channel channel = currentChannel;
        if (channel == null) {
            return;
        }
        if (forceFreshLink) {
            linkCache.invalidate(channel.id);
            resolvedLinks.remove(channel.id == null ? "" : channel.id);
            forceFreshLink = false;
        }
        // reason only tells the caller's cause; the restart is the same for every one.
        lastRecoveryAt = SystemClock.elapsedRealtime();
        recoveryMarkAt = lastRecoveryAt;
        recoverySession = playbackSession;
        resetPlaybackState();
        playChannel(channel);
    }

    /** Whether the URL answered with something that is no media (a page or an error text). */
    public final boolean isNonMediaResponse(String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".php") || path.endsWith(".json");
    }

    /** The account (active source) key. */
    public final String accountKey() {
        JSONObject source = activeSource();
        return source == null ? "" : source.optString("id", "");
    }

    /** The catalogue entry the current live channel came from, null without one. */
    public final app.ui.CatalogueEntry currentCatalogueEntry() {
        Channel channel = currentChannel;
        JSONObject source = activeSource();
        if (channel == null || source == null) {
            return null;
        }
        String key = source.optString("id", "") + "|" + channelKey(channel);
        app.ui.CatalogueEntry entry = catalogueEntries.get(key);
        if (entry == null) {
            entry = new app.ui.CatalogueEntry(new app.ui.CatalogueEntry.Account(source.optString("id", ""),
                    "mac".equals(source.optString("type", ""))), channel);
            catalogueEntries.put(key, entry);
        }
        return entry;
    }

    /** The portal session of the active Stalker (MAC) source, null when it is none or has none. */
    public final Object stalkerSession() {
        JSONObject source = activeSource();
        if (source == null || !"mac".equals(source.optString("type", ""))) {
            return null;
        }
        return portalSessions.get(portalBaseUrl(source) + "|" + source.optString("mac_address", "").toUpperCase(Locale.US));
    }

    /** Marks the current entry so a new create_link is asked when the live stream restarts. */
    public final boolean requestCreateLink() {
        app.ui.CatalogueEntry entry = currentCatalogueEntry();
        if (entry == null || entry.createLinkUsed || currentChannel == null) {
            return false;
        }
        entry.createLinkUsed = true;
        createLinkSession = playbackSession;
        linkCache.invalidate(currentChannel.id);
        return true;
    }

    /** The key of the current channel, "" without one. */
    public final String channelKey() {
        Channel channel = currentChannel;
        return channel == null ? "" : channelKey(channel);
    }

    public final boolean isCodecOverridden() {
        String key = channelKey();
        return preferredCodecs.containsKey(key) || !prefs.getString("codec_pref_" + key, "").isEmpty();
    }

    /** Stores the preferred codec of the current channel so later starts use it. */
    public final void applyCodecPreference() {
        String key = channelKey();
        String codec = preferredCodecs.get(key);
        if (codec != null) {
            codecFailures.add(codec);
            prefs.edit().putString("codec_pref_" + key, codec).apply();
        }
    }

    /**
     * Provider answers that no retry can fix: connection limit (458, 509) and an expired account
     * (402, 461). The player is stopped and the reason shown once.
     */
    public final boolean handleProviderError(media.MediaError error, int httpCode) {
        String message;
        if (httpCode == 458 || httpCode == 509) {
            message = "Server: dostignut broj istovremenih veza";
        } else if (httpCode == 402 || httpCode == 461) {
            message = "Server: pretplata je istekla ili nije aktivna";
        } else {
            return false;
        }
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable ignored) {
        }
        playbackStarting = false;
        if (!errorShown) {
            errorShown = true;
            showToast(message);
        }
        hideLoadingIndicator();
        return true;
    }

    /** The device profile used for the current account: the override, else the stored choice. */
    public final app.ui.ChannelEntry currentDeviceProfile() {
        String name = deviceProfileOverride;
        if (name == null || name.isEmpty()) {
            name = prefs.getString(deviceOverrideKey(accountKey()), "");
        }
        if (name == null || name.isEmpty()) {
            name = prefs.getString(profileKey(accountKey()), "");
        }
        for (Object entry : app.ui.StreamProfiles.profiles) {
            if (((app.ui.ChannelEntry) entry).name.equals(name)) {
                return (app.ui.ChannelEntry) entry;
            }
        }
        return null;
    }

    public final boolean switchToSuperRoute() {
        if (usingSuperRoute || stalkerSession() == null) {
            return false;
        }
        usingSuperRoute = true;
        forceFreshLink = true;
        return true;
    }

    public final boolean switchToGoldRoute() {
        if (!usingSuperRoute || usingGoldRoute) {
            return false;
        }
        usingGoldRoute = true;
        forceFreshLink = true;
        return true;
    }

    /** Xtream sources have a second stream route (HLS instead of TS), tried once per channel. */
    public final boolean switchXtreamRoute() {
        JSONObject source = activeSource();
        if (usingXtreamRoute || source == null || !"xtream".equals(source.optString("type", ""))) {
            return false;
        }
        usingXtreamRoute = true;
        return true;
    }

    /** Opens the current item again through the next route; false when the routes are used up. */
    public final boolean tryNextRoute() {
        Channel channel = currentChannel;
        if (channel == null || routeAttempts >= 2) {
            return false;
        }
        routeAttempts++;
        linkCache.invalidate(channel.id);
        String url = currentStreamUrl;
        if (usingXtreamRoute && url != null) {
            String alternate = xtreamAlternate(url);
            if (alternate != null) {
                currentUrl = alternate;
                playUrl(alternate);
                return true;
            }
        }
        resetPlaybackState();
        playChannel(channel);
        return true;
    }

    private static String xtreamAlternate(String url) {
        if (url.contains(".m3u8")) {
            return url.replace(".m3u8", ".ts");
        }
        if (url.contains(".ts")) {
            return url.replace(".ts", ".m3u8");
        }
        return null;
    }

    /** Renews the portal session in the background and then restarts the live stream. */
    public final void refreshSession(String reason) {
        final JSONObject source = activeSource();
        if (source == null) {
            return;
        }
        sessionRefreshCount++;
        final int session = playbackSession;
        portalSessions.remove(portalBaseUrl(source) + "|" + source.optString("mac_address", "").toUpperCase(Locale.US));
        backgroundExecutor.execute(() -> {
            try {
                portalHandshake(source);
            } catch (Exception ignored) {
            }
            runOnUiThread(() -> {
                if (playbackSession == session && !isFinishing()) {
                    restartLive(reason);
                }
            });
        });
    }

    public final void markUrlFailed(String url) {
        if (url != null) {
            failedUrls.add(url);
            synchronized (urlCache) {
                urlCache.remove(normalizeUrl(url));
            }
        }
    }

    /** Plays the other route of the failed URL once; false when there is none or it was tried. */
    public final boolean tryFallbackUrl(String url) {
        if (url == null || currentChannel == null) {
            return false;
        }
        String alternate = xtreamAlternate(url);
        if (alternate == null || triedFallbacks.contains(alternate) || failedUrls.contains(alternate)) {
            return false;
        }
        triedFallbacks.add(url);
        triedFallbacks.add(alternate);
        currentUrl = alternate;
        resetPlaybackState();
        playUrl(alternate);
        return true;
    }

    public final boolean isUrlRejected(String url) {
        return url != null && rejectedUrls.contains(normalizeUrl(url));
    }

    public final void rejectUrl(String url) {
        if (url != null) {
            rejectedUrls.add(normalizeUrl(url));
        }
    }

    /** The key a URL is cached under: trimmed, without fragment, scheme and host in lower case. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String value = url.trim();
        int hash = value.indexOf('#');
        if (hash >= 0) {
            value = value.substring(0, hash);
        }
        int scheme = value.indexOf("://");
        if (scheme > 0) {
            int slash = value.indexOf('/', scheme + 3);
            String head = slash < 0 ? value : value.substring(0, slash);
            value = head.toLowerCase(Locale.ROOT) + (slash < 0 ? "" : value.substring(slash));
        }
        return value;
    }

    /** Leaves the player in the error state: no loading indicator, nothing starting. */
    public final void showErrorState() {
        playbackStarting = false;
        hideLoadingIndicator();
        if (playerContainer != null) {
            playerContainer.setKeepScreenOn(false);
        }
    }

    public final void showPlaybackError(String url, String message) {
        showErrorState();
        showToast("Reprodukcija nije uspjela: " + (message == null || message.isEmpty() ? "nepoznata gre\u0161ka" : message));
    }

    /** Opens url in the external player chosen in settings; false when none is set or it refuses. */
    public final boolean openInPreferredPlayer(String url, String title) {
        String pkg = prefs.getString("external_player_mode", "");
        if (pkg == null || pkg.isEmpty() || !pkg.contains(".")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(android.net.Uri.parse(url), "video/*");
            intent.setPackage(pkg);
            intent.putExtra("title", title == null ? "" : title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void updateChannelInfo(Channel channel) {
        if (channel == null) {
            return;
        }
        String title = channel.name == null ? "" : channel.name;
        if (channel.numberText != null && !channel.numberText.isEmpty()) {
            title = channel.numberText + " \u2022 " + title;
        }
        setHeader(title, channel.group == null ? "" : channel.group);
    }

    /** Shows the info of the selected (else the current) channel. */
    public final void updateChannelInfo() {
        Channel channel = getSelectedChannel();
        updateChannelInfo(channel != null ? channel : currentChannel);
    }

    /** Remembers channel as the last live channel of its source. */
    public final void saveLastChannel(Channel channel) {
        if (channel == null || !(channel.type == null || "live".equals(channel.type))) {
            return;
        }
        lastChannelKey = channelKey(channel);
        prefs.edit().putString("last_live_channel", channelLine(channel))
                .putString("last_live_source", channel.sourceId == null ? getActiveSourceId() : channel.sourceId)
                .apply();
    }

    // -- player controls (MenuClickListener) --

    public View controlsView;
    public boolean closeOnBack;
    private final Runnable hideControls = () -> {
        if (this.controlsView != null && this.player != null && this.player.isPlaying()) {
            this.controlsView.setVisibility(View.GONE);
        }
    };

    /** Keeps the controls up for another 6 s. */
    public final void restartControlsTimeout() {
        handler.removeCallbacks(hideControls);
        if (controlsView != null) {
            controlsView.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(hideControls, 6000L);
    }

    /** Plays channel's current stream again from positionMs (after an error or its end). */
    public final void restartPlayback(Channel channel, long positionMs) {
        if (channel == null) {
            return;
        }
        String url = currentStreamUrl;
        if (url == null || url.isEmpty() || channel != currentChannel) {
            resetPlaybackState();
            playChannel(channel);
            return;
        }
        if (player == null) {
            player = createPlayer();
            if (playerView != null) {
                playerView.setPlayer(player);
            }
        }
        resetPlaybackState();
        player.stop();
        player.clearMediaItems();
        player.setMediaItem(buildMediaItem(url), Math.max(0L, positionMs));
        player.prepare();
        player.play();
    }

    /** The stored resume position of a film or episode, 0 when none. */
    public final long getSavedPosition(Channel channel) {
        return channel == null ? 0L : Math.max(0L, prefs.getLong(resumeKeyOf(channel), 0L));
    }

    /** The options of the playing channel: audio, subtitle, archive and the external player. */
    public final void openChannelOptions(Channel channel) {
        if (channel == null) {
            return;
        }
        String[] labels = {"Audio jezik", "Titl", "TV unazad (sat ranije)", "Otvori u vanjskom playeru"};
        new app.ui.StyledAlertBuilder(this).setTitle(channel.name == null ? "Opcije" : channel.name)
                .setItems(labels, (dialog, which) -> {
                    if (which == 0 || which == 1) {
                        new app.ui.MenuClickListener(this, which == 0 ? 5 : 6).onClick(null);
                    } else if (which == 2) {
                        openCatchup(channel, System.currentTimeMillis() - 3600000L);
                    } else {
                        String url = currentStreamUrl;
                        if (url == null || !openInPreferredPlayer(url, channel.name)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(android.net.Uri.parse(url == null ? "" : url), "video/*");
                                startActivity(Intent.createChooser(intent, channel.name == null ? "Odaberite player" : channel.name));
                            } catch (Exception e) {
                                showToast("Nije pronađen vanjski player");
                            }
                        }
                    }
                })
                .setNegativeButton("Zatvori", null).show();
    }

    /** Leaves the player for the main menu. */
    public final void returnToMenu() {
        handler.removeCallbacks(hideControls);
        if (isFullscreen) {
            exitFullscreen();
        }
        showHome();
    }

    /** The supported tracks of a type (1 audio, 3 text) of the current item. */
    public final ArrayList<app.ui.SlotEntry> getTracks(int type) {
        ArrayList<app.ui.SlotEntry> tracks = new ArrayList<>();
        if (player == null) {
            return tracks;
        }
        for (media.TrackGroup2 group : player.getTracks().groups) {
            if (group.getType() != type) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (group.isSupported(i)) {
                    tracks.add(new app.ui.SlotEntry(group, i, group.getFormat(i)));
                }
            }
        }
        return tracks;
    }

    /** A track's label, else its language name, else fallback. */
    public static CharSequence trackLabel(app.ui.SlotEntry entry, String fallback) {
        app.format.TrackFormat format = entry == null ? null : entry.format;
        if (format == null) {
            return fallback;
        }
        if (format.label != null && !format.label.trim().isEmpty()) {
            return format.label.trim();
        }
        if (format.language != null && !format.language.isEmpty() && !"und".equals(format.language)) {
            return app.ui.LanguageUtils.displayName(format.language);
        }
        return fallback;
    }

    /** Steps to the previous (-1) or next (1) live group and shows its channels. */
    public final void switchGroup(int step) {
        String source = getCurrentSource().isEmpty() ? getActiveSourceId() : getCurrentSource();
        ArrayList groups = filterGroups(source, loadGroups(source));
        if (groups.isEmpty()) {
            return;
        }
        int index = Math.max(0, groups.indexOf(currentLiveGroup));
        int size = groups.size();
        String group = (String) groups.get(((index + step) % size + size) % size);
        ArrayList<Channel> channels = new ArrayList<>();
        for (Channel channel : channelsOf(source)) {
            if (group.equals(channel.group) && (channel.type == null || "live".equals(channel.type))) {
                channels.add(channel);
            }
        }
        currentLiveSource = source;
        currentLiveGroup = group;
        currentLiveChannels = channels;
        showChannelList(group, channels);
        restartControlsTimeout();
    }

    /** Shows the channel list of the current group (over the player when keepPlayer). */
    public final void showChannelList(boolean keepPlayer) {
        ArrayList channels = currentLiveChannels;
        if (channels == null || channels.isEmpty()) {
            showToast("Nema kanala u grupi");
            return;
        }
        showChannelList(currentLiveGroup == null ? "" : currentLiveGroup, channels);
        if (keepPlayer) {
            restartControlsTimeout();
        }
    }

    /** The channel under the list selection, else the current one. */
    public final Channel getSelectedChannel() {
        ArrayList channels = currentLiveChannels;
        if (channels != null && channelFocusIndex >= 0 && channelFocusIndex < channels.size()) {
            return (Channel) channels.get(channelFocusIndex);
        }
        return currentChannel;
    }

    /**
     * Plays channel's archive from startMs using its catch-up template ({utc}, {start}, {lutc},
     * {duration}, {Y} {m} {d} {H} {M} {S}); without a template the channel has no archive.
     */
    public final void openCatchup(Channel channel, long startMs) {
        String template = channel.catchupTemplate;
        if (template == null || template.isEmpty()) {
            showToast("TV UNAZAD: kanal nema arhivu");
            return;
        }
        long start = startMs / 1000L;
        long now = System.currentTimeMillis() / 1000L;
        long duration = Math.max(60L, now - start);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(startMs);
        String url = template.replace("${start}", String.valueOf(start)).replace("{utc}", String.valueOf(start))
                .replace("{start}", String.valueOf(start)).replace("{lutc}", String.valueOf(now))
                .replace("{duration}", String.valueOf(duration / 60L))
                .replace("{Y}", String.format(Locale.US, "%04d", c.get(java.util.Calendar.YEAR)))
                .replace("{m}", String.format(Locale.US, "%02d", c.get(java.util.Calendar.MONTH) + 1))
                .replace("{d}", String.format(Locale.US, "%02d", c.get(java.util.Calendar.DAY_OF_MONTH)))
                .replace("{H}", String.format(Locale.US, "%02d", c.get(java.util.Calendar.HOUR_OF_DAY)))
                .replace("{M}", String.format(Locale.US, "%02d", c.get(java.util.Calendar.MINUTE)))
                .replace("{S}", String.format(Locale.US, "%02d", c.get(java.util.Calendar.SECOND)));
        synchronized (this) {
            catchupUrls.clear();
            catchupUrls.add(url);
            catchupIndex = 0;
            catchupChannel = channel;
            currentChannel = channel;
            catchupActive = true;
        }
        resetPlaybackState();
        currentUrl = url;
        playUrl(url);
    }

    public final void openLive() {
        openCategory("live", "U\u017eivo TV");
    }

    /** The "more" screen: the entries that are not on the main menu. */
    public final void openMore() {
        currentScreen = "more";
        LinearLayout screen = buildScreen("more", false, true);
        setHeader("Vi\u0161e", "Postavke, multimedija, plejliste i odr\u017eavanje");
        String[] labels = {"Postavke", "Multimedija", "Plejliste", "Moj popis", "Radio", "Odr\u017eavanje", "A\u017euriranje"};
        String[] icons = {"\u2699", "\ud83d\udcbe", "\ud83d\udccb", "\u2605", "\ud83d\udcfb", "\ud83e\uddf9", "\u2b06"};
        Runnable[] actions = {this::openSettings, this::openMultimedia, this::openPlaylists, this::openMyList,
                this::openRadio, this::openMaintenance, this::showUpdateScreen};
        View first = null;
        for (int i = 0; i < labels.length; i++) {
            TextView row = makeMenuRow(labels[i], icons[i]);
            Runnable action = actions[i];
            row.setOnClickListener(v -> action.run());
            content.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (first == null) {
                first = row;
            }
        }
        setContentView(screen);
        if (first != null) {
            first.requestFocus();
        }
    }

    /** The search screen: a query field whose results open in the catalogue. */
    public final void openSearch() {
        currentScreen = "search";
        LinearLayout screen = buildScreen("search", false, true);
        setHeader("Pretraga", "Kanali, filmovi i serije aktivnog servera");
        EditText input = createInput("Upi\u0161ite naziv");
        LinearLayout results = new LinearLayout(this);
        results.setOrientation(LinearLayout.VERTICAL);
        content.addView(input, new LinearLayout.LayoutParams(-1, dp(56)));
        content.addView(results, new LinearLayout.LayoutParams(-1, -2));
        input.setOnEditorActionListener((v, actionId, event) -> {
            String query = v.getText().toString().trim().toLowerCase(Locale.ROOT);
            results.removeAllViews();
            searchRequestId++;
            if (query.isEmpty()) {
                return true;
            }
            ArrayList<Channel> found = new ArrayList<>();
            for (Channel channel : channelsOf(getActiveSourceId())) {
                String name = channel.name == null ? "" : channel.name.toLowerCase(Locale.ROOT);
                if (name.contains(query) && found.size() < 60) {
                    found.add(channel);
                }
            }
            if (found.isEmpty()) {
                results.addView(makeText(15, "Nema rezultata"));
            }
            for (Channel channel : found) {
                TextView row = makeMenuRow(channel.name, "movie".equals(channel.type) ? "\ud83c\udfac" : "series".equals(channel.type) ? "\ud83c\udf9e" : "\ud83d\udcfa");
                row.setOnClickListener(r -> playChannel(channel));
                results.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            }
            return true;
        });
        setContentView(screen);
        input.requestFocus();
    }

    // -- list loading (ListLoadTask) --

    public final java.util.concurrent.atomic.AtomicInteger loadRequestIds = new java.util.concurrent.atomic.AtomicInteger();
    public int loadRetryCount;
    private final java.util.Map<String, long[]> loadRetries = new java.util.concurrent.ConcurrentHashMap<>();

    public final String currentServerKey() {
        return currentProfileKey();
    }

    public final ArrayList loadM3uItems(String url) throws Exception {
        return loadM3uChannels(url);
    }

    public final ArrayList loadXtreamItems() throws Exception {
        JSONObject source = activeSource();
        if (source == null) {
            throw new java.io.IOException("Nema aktivnog servera");
        }
        return loadXtreamChannels(source);
    }

    public final ArrayList loadDefaultItems() throws Exception {
        JSONObject source = activeSource();
        if (source == null) {
            throw new java.io.IOException("Nema aktivnog servera");
        }
        return loadSourceChannels(source);
    }

    /** Tags the loaded rows with their source and keeps them for the session. */
    public final ArrayList buildChannels(String serverKey, String sourceType, ArrayList items) {
        String sourceId = getActiveSourceId();
        ArrayList<Channel> channels = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Channel) {
                Channel channel = (Channel) item;
                if (channel.sourceId == null || channel.sourceId.isEmpty()) {
                    channel.sourceId = sourceId;
                }
                if (channel.type == null) {
                    channel.type = "live";
                }
                channels.add(channel);
            }
        }
        cacheChannels(sourceId, channels);
        return channels;
    }

    /** The rows of a section: live rows for "live", else the rows of that type. */
    public static ArrayList filterItems(String section, ArrayList items) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            Channel channel = (Channel) item;
            String type = channel.type == null ? "live" : channel.type;
            if (!channel.hidden && type.equals(section)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** Retries a failed load up to twice (2 and 4 s later); false once the retries are used. */
    public final boolean handleLoadError(String serverKey, String section, String title, LinearLayout container,
                                         String sourceType, Exception error) {
        if (error instanceof java.util.concurrent.CancellationException || isFinishing()) {
            return false;
        }
        String key = serverKey + "|" + section;
        long now = SystemClock.elapsedRealtime();
        long[] state = loadRetries.get(key);
        if (state == null || now - state[1] > 60000L) {
            state = new long[]{0L, now};
            loadRetries.put(key, state);
        }
        if (state[0] >= 2) {
            loadRetries.remove(key);
            return false;
        }
        long attempt = ++state[0];
        handler.postDelayed(() -> {
            if (serverKey.equals(currentServerKey()) && !isFinishing()) {
                backgroundExecutor.execute(new app.ui.ListLoadTask(this, serverKey, section, sourceType, false, false, title, container));
            }
        }, 2000L * attempt);
        return true;
    }

    /** Refreshes the live list in place (the player keeps playing). */
    public final void updateChannelList(ArrayList channels) {
        currentLiveChannels = channels;
        cacheChannels(getActiveSourceId(), channels);
        if (currentLiveGroup != null) {
            ArrayList<Channel> inGroup = new ArrayList<>();
            for (Object item : channels) {
                if (currentLiveGroup.equals(((Channel) item).group)) {
                    inGroup.add((Channel) item);
                }
            }
            if (!inGroup.isEmpty()) {
                currentLiveChannels = inGroup;
            }
        }
    }

    /** Shows the rows of a VOD section under its title. */
    public final void showMediaBrowser(String section, String title, ArrayList items) {
        currentScreen = "media_browser_" + section;
        browserRequestId++;
        LinearLayout screen = buildScreen(section, false, true);
        setHeader(title, items.size() + " naslova");
        browserContainer = content;
        browserMode = 1;
        showItemList(section, items);
        // showItemList tags each row with section + ":" + url (or title); a click opens the row.
        java.util.HashMap<String, Channel> byTag = new java.util.HashMap<>();
        for (Object entry : items) {
            Channel item = (Channel) entry;
            String rowTitle = item.title != null && !item.title.isEmpty() ? item.title : item.name;
            byTag.put(section + ":" + (item.url == null ? rowTitle : item.url), item);
        }
        bindItemRows(content, byTag);
        setContentView(screen);
    }

    private void bindItemRows(View view, java.util.Map<String, Channel> byTag) {
        Channel item = view.getTag() == null ? null : byTag.get(String.valueOf(view.getTag()));
        if (item != null) {
            view.setOnClickListener(v -> {
                if (item.series || item.isSeriesRoot || item.hasSeasons || "series".equals(item.type) && !item.isEpisode) {
                    openSeries(item);
                } else {
                    playChannel(item);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItemRows(group.getChildAt(i), byTag);
            }
        }
    }

    /** Shows the live groups of the loaded list. */
    public final void showLiveChannels(ArrayList channels) {
        String source = getActiveSourceId();
        cacheChannels(source, channels);
        currentLiveSource = source;
        currentScreen = "live_groups";
        showGroups(source, filterGroups(source, loadGroups(source)));
    }

    /** Puts the player frame back into the screen, on top. */
    public final void showPlayerFrame(android.widget.FrameLayout frame) {
        if (frame.getParent() == null && content != null) {
            content.addView(frame, 0, new LinearLayout.LayoutParams(-1, dp(240)));
        }
        showView(frame);
        if (playerView != null && player != null) {
            playerView.setPlayer(player);
        }
    }

    /** The channel to start on its own: the last played one if it is in the list, else the first. */
    public final Channel findAutoPlayChannel(ArrayList channels) {
        String last = lastChannelKey;
        if (last == null || last.isEmpty()) {
            Channel saved = parseChannel(prefs.getString("last_live_channel", ""));
            last = saved == null ? "" : channelKey(saved);
        }
        for (Object item : channels) {
            if (channelKey((Channel) item).equals(last)) {
                return (Channel) item;
            }
        }
        return channels.isEmpty() ? null : (Channel) channels.get(0);
    }

    /** Resolves channel's stream and plays it; the result goes to callback. */
    public final void openChannel(Channel channel, app.ui.ResultCallback callback) {
        currentChannel = channel;
        final int generation = playbackGeneration;
        backgroundExecutor.execute(() -> {
            try {
                String url = fetchStreamUrl(channel);
                if (playbackGeneration != generation) {
                    return;
                }
                callback.onValue(url);
            } catch (Exception e) {
                if (playbackGeneration == generation) {
                    callback.onError(describeError(e));
                }
            }
        });
    }

    // -- server list, focus restore and answers (MainActivityTask3) --

    public ScrollView listScroll;
    public LinearLayout listContainer;
    public boolean focusRestorePending;
    public String focusRestoreKey = "";
    public int focusRestoreIndex = -1;
    public int focusState;
    public View pendingFocusView;
    public android.widget.ListView itemListView;
    public ArrayList items = new ArrayList();
    public boolean translationEnabled;
    public TextView translationView;
    public int translationSeq;
    public String translationText = "";
    public long translationShownAt;
    public long translationHideAt;
    private final Runnable hideTranslation = () -> {
        if (this.translationView != null) {
            this.translationView.setVisibility(View.GONE);
        }
    };

    /** Shows a reply in the status line of the screen (a toast when the screen has none). */
    public final void showStatusText(String text) {
        if (statusHintView != null && statusHintView.isAttachedToWindow()) {
            statusHintView.setText(text);
            statusHintView.setVisibility(View.VISIBLE);
        } else {
            showToast(text);
        }
    }

    /** Ends the loading state of the screen. */
    public final void finishLoading() {
        removeTaggedView("loading");
        hideLoadingIndicator();
    }

    public static String readStream(java.io.InputStream in) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))) {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0 && text.length() < 4_000_000) {
                text.append(buffer, 0, n);
            }
        }
        return text.toString();
    }

    /** Decodes the common HTML entities. */
    public static String decodeHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'")
                .replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int code;
            try {
                code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            } catch (NumberFormatException e) {
                code = '?';
            }
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(out);
        return out.toString().replace("&amp;", "&");
    }

    /** Wikipedia's search page for query in the app language. */
    public final String fallbackSearchUrl(String query) {
        String lang = app.ui.LanguageUtils.baseLanguage(languageCode());
        if (lang == null || !lang.matches("[a-z]{2,3}")) {
            lang = "en";
        }
        try {
            return "https://" + lang + ".wikipedia.org/w/index.php?search=" + java.net.URLEncoder.encode(query, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The readable paragraph text of a web page, null when it cannot be read. */
    public final String fetchArticleText(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) openConnection(url);
            c.setConnectTimeout(3500);
            c.setReadTimeout(6000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
            if (c.getResponseCode() / 100 != 2) {
                c.disconnect();
                return null;
            }
            String html = readStream(c.getInputStream());
            c.disconnect();
            html = html.replaceAll("(?is)<(script|style|noscript|header|footer|nav)[^>]*>.*?</\\1>", " ");
            StringBuilder text = new StringBuilder();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<p[^>]*>(.*?)</p>").matcher(html);
            while (m.find() && text.length() < 4000) {
                String paragraph = decodeHtml(m.group(1).replaceAll("(?s)<[^>]+>", "")).replaceAll("\\s+", " ").trim();
                if (paragraph.length() > 40) {
                    text.append(paragraph).append("\n\n");
                }
            }
            return text.toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the saved server called name. */
    public final void openByName(String name) {
        JSONArray sources = loadSavedSources();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null && name != null && name.equalsIgnoreCase(sourceName(source))) {
                openSource(source, false);
                return;
            }
        }
        showToast("Server nije prona\u0111en: " + name);
    }

    /** The row of the server id in the server list, null when not shown. */
    public final View findServerView(String id) {
        if (listContainer == null || id == null) {
            return null;
        }
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View child = listContainer.getChildAt(i);
            if (("server:" + id).equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    public final boolean isFocusUsable(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown() && view.isFocusable();
    }

    public final void refreshFocusHighlight(View view) {
        refreshItemState(view);
    }

    public final void moveFocusTo(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        scrollIntoView(listScroll, view);
        lastFocusedView = view;
    }

    /** The language answers and captions are shown in. */
    public final String languageCode() {
        return getSubtitleLanguage();
    }

    /** Hides the caption after its time (3 s plus 60 ms per character, at most 9 s). */
    public final void scheduleTranslationHide(boolean extend) {
        handler.removeCallbacks(hideTranslation);
        int length = translationText == null ? 0 : translationText.length();
        long delay = Math.min(9000L, 3000L + 60L * length);
        if (extend) {
            delay = Math.max(delay, translationHideAt - SystemClock.elapsedRealtime());
        }
        translationHideAt = SystemClock.elapsedRealtime() + delay;
        handler.postDelayed(hideTranslation, delay);
    }

    /** Keeps the caption up; with keep the hide time is cleared as well. */
    public final void cancelTranslationHide(boolean keep) {
        handler.removeCallbacks(hideTranslation);
        if (keep) {
            translationHideAt = 0L;
        }
    }

    /** After a background refresh of source key: the screens that show it are drawn again. */
    public static void applyResult(MainActivity activity, String key) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String screen = activity.currentScreen == null ? "" : activity.currentScreen;
        if (screen.startsWith("playlists") || (key != null && key.equals(activity.getActiveSourceId())
                && (screen.startsWith("live_") || screen.startsWith("media_browser_")))) {
            activity.refreshCurrentScreen();
        }
    }

    /** The key of the list being shown: the server key its load was started with (LoadRequest.serverKey). */
    public final String currentListKey() {
        return currentServerKey();
    }

    /** YouTube search results of query as rows (type, id, title, url), new ids only, at most limit. */
    public final void searchYoutube(String query, String type, int limit, java.util.List<java.util.Map<String, String>> rows,
                                    java.util.LinkedHashSet<String> seen) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) openConnection(
                    "https://www.youtube.com/results?search_query=" + java.net.URLEncoder.encode(query, "UTF-8"));
            c.setConnectTimeout(4000);
            c.setReadTimeout(7000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
            c.setRequestProperty("Accept-Language", languageCode());
            String html = readStream(c.getInputStream());
            c.disconnect();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                    "\"videoRenderer\":\\{\"videoId\":\"([A-Za-z0-9_-]{11})\".*?\"title\":\\{\"runs\":\\[\\{\"text\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(html);
            int added = 0;
            while (m.find() && added < limit) {
                String id = m.group(1);
                if (!seen.add(id)) {
                    continue;
                }
                java.util.HashMap<String, String> row = new java.util.HashMap<>();
                row.put("type", type);
                row.put("id", id);
                row.put("title", decodeHtml(m.group(2).replace("\\u0026", "&").replace("\\\"", "\"")));
                row.put("url", "https://www.youtube.com/watch?v=" + id);
                rows.add(row);
                added++;
            }
        } catch (Exception ignored) {
        }
    }

    // -- category lists and VOD categories (CategoryLoadTask) --

    public int listRequestId;
    public final ThreadLocal<app.ui.ExpiringItem> loadState = new ThreadLocal<>();
    public final ThreadLocal<Object> loadData = new ThreadLocal<>();
    public final ThreadLocal<Channel> loadChannel = new ThreadLocal<>();
    public final ThreadLocal<Integer> loadRequestId = new ThreadLocal<>();

    /** How many rows already carry what the list shows (a logo or poster address). */
    public final int countReady(ArrayList list) {
        int ready = 0;
        for (Object item : list) {
            Channel channel = (Channel) item;
            if ((channel.logo != null && !channel.logo.isEmpty()) || (channel.posterUrl != null && !channel.posterUrl.isEmpty())) {
                ready++;
            }
        }
        return ready;
    }

    /** Fills the missing display fields of the rows (title, poster from the logo, number). */
    public final void prepareItems(ArrayList list) {
        int number = 0;
        for (Object item : list) {
            Channel channel = (Channel) item;
            number++;
            if (channel.title == null || channel.title.isEmpty()) {
                channel.title = channel.name;
            }
            if ((channel.posterUrl == null || channel.posterUrl.isEmpty()) && channel.logo != null) {
                channel.posterUrl = channel.logo;
            }
            if ((channel.logo == null || channel.logo.isEmpty()) && channel.posterUrl != null) {
                channel.logo = channel.posterUrl;
            }
            if (channel.numberText == null || channel.numberText.isEmpty()) {
                channel.numberText = String.valueOf(number);
            }
        }
    }

    /** Marks the per-thread category load of this thread as running. */
    public final void beginLoad() {
        app.ui.ExpiringItem state = loadState.get();
        if (state != null) {
            beginLoad(state);
        }
    }

    /** Shows the loading note of a category in its info line. */
    public final void showCategoryLoading(Channel category, android.widget.FrameLayout frame, TextView info, LinearLayout column,
                                          int requestId, String key) {
        runOnUiThread(() -> {
            if (requestId == browserGeneration && key.equals(String.valueOf(info.getTag())) && info.isAttachedToWindow()) {
                info.setText((category.name == null ? "" : category.name) + " \u2022 u\u010ditavam cijelu kategoriju\u2026");
            }
        });
    }

    /**
     * All items of a Stalker VOD category (type "vod" or "series"): the portal's pages of
     * get_ordered_list until an empty page or the reported total.
     */
    public final ArrayList fetchCategoryItems(String endpoint, String mac, String token, String type, String categoryId)
            throws Exception {
        ArrayList<Channel> items = new ArrayList<>();
        java.util.HashMap<String, Object> byKey = new java.util.HashMap<>();
        String host = android.net.Uri.parse(endpoint).getHost();
        String key = endpoint + "|" + mac;
        String itemType = "series".equals(type) ? "series" : "movie";
        for (int page = 1; page <= 500; page++) {
            checkLoadCancelled();
            Object answer = portalCall(endpoint, key, mac, token, app.portal.PortalAuth.mapOf("type", type, "action", "get_ordered_list",
                    "category", categoryId, "p", String.valueOf(page), "JsHttpRequest", "1-xml"), 30000);
            Object data = answer instanceof java.util.Map ? ((java.util.Map) answer).get("data") : answer;
            if (!(data instanceof java.util.List) || ((java.util.List) data).isEmpty()) {
                break;
            }
            int before = items.size();
            for (Object row : (java.util.List) data) {
                if (row instanceof java.util.Map) {
                    addPortalItem(new JSONObject((java.util.Map) row), byKey, items, endpoint, host, token, 200000);
                }
            }
            for (int i = before; i < items.size(); i++) {
                items.get(i).type = itemType;
                items.get(i).series = "series".equals(itemType);
            }
            Object total = answer instanceof java.util.Map ? ((java.util.Map) answer).get("total_items") : null;
            int totalItems = -1;
            try {
                totalItems = total == null ? -1 : Integer.parseInt(String.valueOf(total));
            } catch (NumberFormatException ignored) {
            }
            if (items.size() == before || (totalItems >= 0 && items.size() >= totalItems)) {
                break;
            }
        }
        return items;
    }

    /** Stores a category's items on disk; true when they were written. */
    public final boolean saveCategoryItems(Channel category, ArrayList items) {
        File file = new File(new File(getFilesDir(), "vod_categories"), hashFileName(categoryId(category)) + ".txt");
        File parent = file.getParentFile();
        if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            text.append(channelLine((Channel) item)).append('\n');
        }
        File temp = new File(parent, file.getName() + ".tmp");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(temp)) {
            out.write(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    public final String categorySavedKey(Channel category) {
        return "vod_category_saved_" + hashFileName(categoryId(category));
    }

    /** A category's id within the active source. */
    public final String categoryId(Channel category) {
        String id = category.id != null && !category.id.isEmpty() ? category.id : (category.url == null ? category.name : category.url);
        return getActiveSourceId() + ":" + (category.type == null ? "" : category.type) + ":" + id;
    }

    // -- subtitles (SubtitleLoader, CategoryLoadTask mode 2) --

    /** The subtitle language asked by the lookup running on this thread. */
    public final ThreadLocal<String> subtitleLanguage = new ThreadLocal<>();

    /** The subtitle language currently wanted. */
    public final String subtitleLanguage() {
        return getSubtitleLanguage();
    }

    /** The subtitle request the lookup running on this thread belongs to. */
    public final ThreadLocal<Integer> subtitleRunRequestId = new ThreadLocal<>();

    /**
     * Ends a subtitle lookup that is no longer wanted: interrupted, leaving, a newer request
     * (subtitleRequestId) or another language asked.
     */
    public final void throwIfCancelled() {
        String asked = subtitleLanguage.get();
        Integer request = subtitleRunRequestId.get();
        if (Thread.currentThread().isInterrupted() || isFinishing() || isDestroyed()
                || (request != null && request != subtitleRequestId)
                || (asked != null && !asked.equals(subtitleLanguage()))) {
            throw new java.util.concurrent.CancellationException();
        }
    }

    /** The episode number of an episode row, from its id, name or title ("S02E05", "E5", "Epizoda 5"); 0 when unknown. */
    public static int episodeNumber(Channel episode) {
        for (String text : new String[]{episode.id, episode.title, episode.name}) {
            if (text == null) {
                continue;
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:s\\d{1,3}\\s*e|\\bep?\\.?\\s*|epizoda\\s*|episode\\s*)(\\d{1,3})").matcher(text);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return 0;
    }

    /** A short stable hash of a key (hex SHA-256 prefix). */
    public static String hashKey(String key) {
        String hash = hashFileName(key == null ? "" : key);
        return hash.length() > 24 ? hash.substring(0, 24) : hash;
    }

    /** GET url as text; non-2xx answers fail. */
    public final String httpGet(String url) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) openConnection(url);
        c.setConnectTimeout(8000);
        c.setReadTimeout(15000);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
        try {
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            return readStream(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    /** The running time in ms of a film or series (Cinemeta "runtime"), 0 when unknown. */
    public final long fetchDuration(String videoId, String type) throws java.io.IOException, org.json.JSONException {
        String kind = "series".equals(type) ? "series" : "movie";
        JSONObject meta = new JSONObject(httpGet("https://v3-cinemeta.strem.io/meta/" + kind + "/"
                + java.net.URLEncoder.encode(videoId, "UTF-8") + ".json")).optJSONObject("meta");
        if (meta == null) {
            return 0L;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*h(?:\\s*(\\d+))?|(\\d+)").matcher(meta.optString("runtime", ""));
        if (!m.find()) {
            return 0L;
        }
        long minutes = m.group(1) != null ? Long.parseLong(m.group(1)) * 60L + (m.group(2) == null ? 0L : Long.parseLong(m.group(2)))
                : Long.parseLong(m.group(3));
        return minutes * 60000L;
    }

    private static String iso3(String language) {
        String base = app.ui.LanguageUtils.baseLanguage(language == null ? "" : language);
        if (base == null || base.isEmpty()) {
            return "";
        }
        if (base.length() == 3) {
            return base.toLowerCase(Locale.ROOT);
        }
        try {
            return new Locale(base).getISO3Language();
        } catch (Exception e) {
            return base;
        }
    }

    private static long lastCueEndMs(String srt) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-->\\s*(\\d{1,2}):(\\d{2}):(\\d{2})[,.](\\d{3})").matcher(srt);
        long last = 0L;
        while (m.find()) {
            last = ((Long.parseLong(m.group(1)) * 60L + Long.parseLong(m.group(2))) * 60L + Long.parseLong(m.group(3))) * 1000L
                    + Long.parseLong(m.group(4));
        }
        return last;
    }

    /**
     * The subtitle of language whose last cue fits the running time (80-105 %; any when it is
     * unknown), as a pair: secondary is the subtitle's JSON row, primary its text. Null when none fits.
     */
    public final license.LicenseClient pickSubtitle(JSONArray subtitles, String language, long durationMs) {
        String wanted = iso3(language);
        java.util.HashSet<String> accepted = new java.util.HashSet<>();
        accepted.add(wanted);
        if (wanted.equals("hrv") || wanted.equals("bos") || wanted.equals("srp")) {
            accepted.addAll(java.util.Arrays.asList("hrv", "bos", "srp", "scc", "hbs"));
        }
        int tried = 0;
        for (int i = 0; i < subtitles.length() && tried < 6; i++) {
            JSONObject row = subtitles.optJSONObject(i);
            if (row == null || !accepted.contains(iso3(row.optString("lang", ""))) || row.optString("url", "").isEmpty()) {
                continue;
            }
            throwIfCancelled();
            tried++;
            try {
                String text = app.ui.SubtitleHelper.fetchWithRetry(2200000, this, row.optString("url"));
                long end = lastCueEndMs(text);
                if (end <= 0L) {
                    continue;
                }
                if (durationMs <= 1000L || durationMs >= 28800000L
                        || (end >= durationMs * 8L / 10L && end <= durationMs * 105L / 100L)) {
                    return new license.LicenseClient(row, text, 9, false);
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }

    /** Writes the picked subtitle's text to the subtitle folder; returns its file: URI. */
    public final String saveSubtitle(license.LicenseClient match, String id) throws java.io.IOException {
        File dir = new File(getFilesDir(), "verified_subtitles_v146");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("Mapa titlova nije dostupna");
        }
        File file = new File(dir, hashKey(id) + ".srt");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(String.valueOf(match.primary).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return android.net.Uri.fromFile(file).toString();
    }

    /** Uses the subtitle at uri (language) for the item now playing. */
    public final void applySubtitle(Channel item, String uri, String language) {
        subtitlePath = uri;
        Channel playing = currentChannel;
        if (item != null && playing != null && item != playing && !channelKey(item).equals(channelKey(playing))) {
            return;
        }
        applySubtitle(this, uri);
    }

    // -- media browser refresh (BrowseRefreshTask) --

    public int browserRequestId;
    public LinearLayout browserContainer;
    /** 1 list, 2 grid. */
    public int browserMode;
    public int searchRequestId;

    private void refreshAdapters(View view) {
        if (view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView) view).getAdapter();
            if (adapter instanceof android.widget.BaseAdapter) {
                ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshAdapters(group.getChildAt(i));
            }
        }
        if (view != null) {
            view.invalidate();
        }
    }

    public final void refreshMediaList() {
        refreshAdapters(browserContainer);
    }

    public final void refreshMediaGrid() {
        refreshAdapters(browserContainer);
    }

    // -- thumbnails (ThumbnailLoader) --

    /** Decoded thumbnails in memory (the shared bitmap cache). */
    public final android.util.LruCache<String, android.graphics.Bitmap> imageCache = bitmapCache;

    public final File thumbnailFile(String url) {
        return new File(new File(getCacheDir(), "thumbnails"), hashFileName(url) + ".img");
    }

    /** An open connection for an image address. */
    public final java.net.URLConnection imageSource(String url) throws java.io.IOException {
        java.net.URLConnection c = openConnection(url);
        c.setConnectTimeout(6000);
        c.setReadTimeout(10000);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
        return c;
    }

    public final boolean isLowMemory() {
        return isLowMemoryMode();
    }

    /** Halves the memory thumbnails when memory is short. */
    public final void trimImageCache() {
        if (isLowMemory() && imageCache.size() > imageCache.maxSize() / 2) {
            imageCache.trimToSize(imageCache.maxSize() / 2);
        }
    }

    /** Shows the image at url in view (from memory, else loaded in the background, then fallback). */
    public final void loadImage(android.widget.ImageView view, String url, String fallback) {
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        view.setTag(url);
        android.graphics.Bitmap cached = imageCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        backgroundExecutor.execute(new app.ui.ThumbnailLoader(this, url, view, fallback == null ? "" : fallback, 0));
    }

    // -- translation (MainActivityCallbacks) --

    /** Translation requests wait until this time after the service refused (HTTP 429). */
    public long nextTranslateAt;

    /** GET url as text for the caller named tag; a 429 answer holds translation back a minute. */
    public final String fetchTagged(String url, String tag) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) openConnection(url);
        c.setConnectTimeout(5000);
        c.setReadTimeout(8000);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
        try {
            int code = c.getResponseCode();
            if (code == 429) {
                nextTranslateAt = System.currentTimeMillis() + 60000L;
            }
            if (code / 100 != 2) {
                throw new java.io.IOException(tag + " HTTP " + code);
            }
            return readStream(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    /** The translated text of a translate_a/single answer: the first parts of its sentences. */
    public static String extractTranslation(String response) {
        try {
            JSONArray sentences = new JSONArray(response).optJSONArray(0);
            if (sentences == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < sentences.length(); i++) {
                JSONArray part = sentences.optJSONArray(i);
                if (part != null && !part.isNull(0)) {
                    text.append(part.optString(0, ""));
                }
            }
            return text.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Translation through the second endpoint (dict-chrome-ex); "" when it gives nothing. */
    public final String translateFallback(String text, String source, String target) throws Exception {
        String response = fetchTagged("https://translate.googleapis.com/translate_a/t?client=dict-chrome-ex&sl="
                + java.net.URLEncoder.encode(source, "UTF-8") + "&tl=" + java.net.URLEncoder.encode(target, "UTF-8")
                + "&q=" + java.net.URLEncoder.encode(text, "UTF-8"), "GOOGLE_FALLBACK");
        Object value = new org.json.JSONTokener(response).nextValue();
        while (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
            value = ((JSONArray) value).get(0);
        }
        return value instanceof String ? ((String) value).trim() : "";
    }

    /** Translation with the source language named. */
    public final String translateWithSource(String text, String source, String target) throws Exception {
        return extractTranslation(fetchTagged("https://translate.googleapis.com/translate_a/single?client=gtx&dt=t&sl="
                + java.net.URLEncoder.encode(source, "UTF-8") + "&tl=" + java.net.URLEncoder.encode(target, "UTF-8")
                + "&q=" + java.net.URLEncoder.encode(text, "UTF-8"), "GOOGLE_SOURCE"));
    }

    // -- keys and visible rows --

    /** The preference that holds a device profile fixed by hand for an account. */
    public static String deviceOverrideKey(String account) {
        return "device_override_v511_" + keySuffix(account);
    }

    /** The season number of a season label ("S02", "Sezona 2" give "2"), "" without digits. */
    public static String seasonNumber(String seasonName) {
        if (seasonName == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,3})").matcher(seasonName);
        return m.find() ? String.valueOf(Integer.parseInt(m.group(1))) : "";
    }

    /** A copy of a list that other threads may change. */
    public static ArrayList snapshotItems(ArrayList items) {
        if (items == null) {
            return new ArrayList();
        }
        synchronized (items) {
            return new ArrayList(items);
        }
    }

    /**
     * The rows of a category saved by saveCategoryItems, from offset on; without all at most 2000.
     */
    public final ArrayList readCategoryItems(String categoryId, int offset, boolean all) {
        ArrayList<Channel> items = new ArrayList<>();
        File file = new File(new File(getFilesDir(), "vod_categories"), hashFileName(categoryId) + ".txt");
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null && (all || items.size() < 2000)) {
                if (line.isEmpty() || index++ < offset) {
                    continue;
                }
                Channel item = parseChannel(line);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return items;
    }

    /** Loads the logos of the rows first..first+count-1 that the list shows. */
    public final void loadVisibleLogos(ArrayList items, int first, int count, ListView list) {
        loadVisibleImages(items, first, count, list, false);
    }

    /** Loads the posters (else logos) of the rows first..first+count-1 that the list shows. */
    public final void loadVisibleRange(ArrayList items, int first, int count, ListView list) {
        loadVisibleImages(items, first, count, list, true);
    }

    private void loadVisibleImages(ArrayList items, int first, int count, ListView list, boolean posters) {
        if (items == null || list == null) {
            return;
        }
        int shownFirst = list.getFirstVisiblePosition();
        for (int i = Math.max(0, first); i < Math.min(items.size(), first + count); i++) {
            Channel channel = (Channel) items.get(i);
            String url = posters && channel.posterUrl != null && !channel.posterUrl.isEmpty() ? channel.posterUrl : channel.logo;
            View row = list.getChildAt(i - shownFirst);
            android.widget.ImageView image = findImage(row);
            if (url != null && !url.isEmpty() && image != null && !url.equals(image.getTag())) {
                loadImage(image, url, posters ? channel.logo : null);
            }
        }
    }

    private static android.widget.ImageView findImage(View view) {
        if (view instanceof android.widget.ImageView) {
            return (android.widget.ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    // ---- end of bucket 1 ----

    // ---- Bucket 2: player listener, content and catalogue refresh ----
    // ---- end of bucket 2 ----

    // ---- Bucket 3: background loads, settings menu and stream resolution ----
    // ---- end of bucket 3 ----

    // ---- Bucket 4: task runnables, data sources and dialogs ----
    // ---- end of bucket 4 ----

    // ---- Bucket 5: channel lists, options and series ----
    // ---- end of bucket 5 ----

    // ---- Bucket 6: EPG, retries, choices and small listeners ----
    // ---- end of bucket 6 ----
}
