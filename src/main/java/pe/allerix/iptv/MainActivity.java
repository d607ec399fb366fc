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
    // ---- end of bucket 1 ----

    // ---- Bucket 2: player listener, content and catalogue refresh ----
    // ---- end of bucket 2 ----

    // ---- Bucket 3: background loads, settings menu and stream resolution ----
    // ---- end of bucket 3 ----

    // ---- Bucket 4: task runnables, data sources and dialogs ----

    // -- play request state (TaskRunnable, ResultCallback, StreamResolveCallback) --
    /** Number of the current play request; results of older requests are dropped. */
    public int playRequestId;
    /** The play request whose stream last started; a stall restart never starts one twice. */
    public int lastStartedRequestId = -1;
    public String lastStreamUrl;
    /** Where a reconnect resumes, -1 when none is kept. */
    public long resumePositionMs = -1L;
    public long lastRestartAt;
    public int restartCount;
    public boolean playbackFailed;
    public boolean playerShown;
    public boolean pipActive;
    public boolean activityResumed;
    public boolean stallRecoveryActive;
    public boolean vodRenewalActive;
    public boolean vodRenewalPending;
    public int streamResolveId;
    public int catchupRequestId;
    /** "live", "vod" or "catchup". */
    public String playMode = "live";
    public boolean switching;
    public boolean pendingAutoPlay;
    public int lastLiveIndex;
    public int savedIndex;
    public boolean fallbackRequested;
    public boolean freshLinkRequested;
    public boolean transportReady;
    public boolean cancelled;
    public boolean downloadsEnabled = true;
    public boolean rewardPending;
    public Runnable pendingReward;

    // -- player release and bandwidth (DispatchAdapter) --
    public Object pendingRelease;
    public Runnable pendingReleaseCallback;
    public boolean releasing;
    public long lastReleaseTime;
    public long bandwidthEstimate;
    public long trackBitrate;
    public long bandwidthSampleTime;
    public final app.audio.mpeg.BitrateMonitor bitrateMonitor = new app.audio.mpeg.BitrateMonitor();
    public long switchWindowStart;
    public int recentSwitchCount;
    public long lastBandwidth;
    public long lastBitrate;
    public int lowBandwidthCount;
    public int highBandwidthCount;
    public boolean autoQualityEnabled = true;
    /** Steps below the best quality that automatic quality has gone (0 = best), after bandwidth samples. */
    public int autoQualityStep;

    // -- probing and sniffing data sources --
    public int activeChannelIndex = -1;
    public int activeGroupIndex = -1;
    public int detectedChannelIndex = -1;
    public String detectedStreamType;
    public String detectedMimeType;
    public String detectedTitle;
    /** Stream candidates that failed, by key, with the time they failed. */
    public final java.util.Map<String, Long> failedCandidates = new java.util.concurrent.ConcurrentHashMap<>();
    public int playerMode;
    public int playerProfile;

    // -- subtitles --
    public int subtitleRequestId;
    public int subtitleLoadId;
    public int subtitleChangeCount;
    public boolean subtitlesEnabled;
    public boolean externalSubtitlesLoaded;
    public boolean subtitleLoadFailed;
    /** The selected subtitle track: "" for none, externalSubtitleTrack for a loaded file. */
    public String subtitleTrack = "";
    public final String externalSubtitleTrack = "external";
    public final Handler subtitleHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService subtitleExecutor = Executors.newSingleThreadExecutor();
    public java.util.concurrent.Future subtitleTask;
    public Channel subtitleChannel;

    // -- EPG --
    public int epgRefreshId;
    public boolean epgRefreshRunning;
    public int epgRequestId;
    public boolean epgLoading;
    public final java.util.Set<String> pendingEpgLoads = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The time range (start, end in ms) each EPG load covered, by its key. */
    public final java.util.Map<String, long[]> epgRanges = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Set<String> loadedEpgKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public static String[] lines;

    // -- lists, panels and resume prompt --
    public LinearLayout contentContainer;
    public final java.util.Map<String, ArrayList> groupChannels = new java.util.concurrent.ConcurrentHashMap<>();
    public boolean openingLastChannel;
    public boolean panelVisible;
    public boolean autoShowEnabled = true;
    public View fallbackFocusView;
    public ChannelPager channelPager;
    public app.ui.MediaEntry mediaEntry = new app.ui.MediaEntry();
    public boolean lookupRunning;
    public String searchQuery = "";
    public int searchSerial;
    public app.ui.CatalogItem selectedItem;
    public app.ui.CatalogItem resumePromptItem;
    public boolean resumePromptShown;
    public android.app.AlertDialog resumeDialog;
    /** Playback session counter; the resume prompt is offered once per session and item. */
    public int session;
    public int resumeSession = -1;
    public String resumeKey = "";
    public PlaybackStats playbackStats;
    public final LinkResolver linkResolver = new LinkResolver();

    /** A pager of channel pages whose current page can be shown again. */
    public interface ChannelPager {
        int currentItem();
    }

    /** Buffer and position of the running playback. */
    public interface PlaybackStats {
        long getBufferedMs();

        long getPositionMs();
    }

    /** Resolved stream links by channel id; invalidate drops one so the next play resolves it again. */
    public static final class LinkResolver {
        public final java.util.Map<String, String> links = new java.util.concurrent.ConcurrentHashMap<>();

        public void invalidate(String channelId) {
            links.remove(channelId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPicture, newConfig);
        pipActive = inPictureInPicture;
    }

    // ---- playback ----

    public final void initPlayer() {
        ensurePlayer();
    }

    /** Moves the player view into container. */
    public final void attachPlayerView(View container) {
        if (container instanceof ViewGroup && playerView != null) {
            billing.callback.SequenceUtils.attachView(playerView, (ViewGroup) container);
            playerShown = true;
        }
    }

    /** Ready for a prepared stream to be attached: a player exists and is shown. */
    public final void preparePlayback() {
        initPlayer();
        if (!playerShown) {
            showPlayer();
            playerShown = true;
        }
    }

    public final void onPlaybackAttached(String log) {
        playbackFailed = false;
        logEvent(log);
    }

    public final void handlePlaybackFailure(String log, Channel channel, int token) {
        playbackFailed = true;
        logEvent(log);
        if (channel == currentChannel && !tryFallbackStream()) {
            showToast("Kanal se ne može pokrenuti");
        }
    }

    /** Plays the channel's own URL once when another URL failed; false when there is none to try. */
    public final boolean tryFallbackStream() {
        Channel channel = currentChannel;
        if (channel == null || fallbackRequested || channel.url == null || channel.url.isEmpty() || channel.url.equals(lastStreamUrl)) {
            return false;
        }
        fallbackRequested = true;
        lastStreamUrl = channel.url;
        currentUrl = channel.url;
        startPlayback(channel.url, channel, playRequestId);
        return true;
    }

    public final boolean isFallbackActive() {
        return fallbackRequested;
    }

    public final app.ui.StreamSource getPlaybackStream() {
        return activeStream();
    }

    public final app.ui.StreamSource activeStream() {
        Object stream = activeStream;
        return stream instanceof app.ui.StreamSource ? (app.ui.StreamSource) stream : null;
    }

    public final void onPlaybackStarted() {
        playbackFailed = false;
        lastStartedRequestId = playRequestId;
        session++;
    }

    public final void onChannelStarted(Channel channel) {
        playerShown = true;
        lastStartedRequestId = playRequestId;
        fallbackRequested = false;
        freshLinkRequested = false;
        if (channel != null && (channel.type == null || "live".equals(channel.type))) {
            lastChannelKey = identityOf(channel);
            prefs.edit().putString("last_channel", channelLine(channel)).apply();
        }
    }

    /** Plays url for channel as play request token, remembering it as the last stream. */
    public final void startStream(String url, Channel channel, int token) {
        lastStreamUrl = url;
        currentUrl = url;
        initPlayer();
        startPlayback(url, channel, token);
    }

    /** Shows the channel's name over the player frame for a few seconds. */
    public final void attachChannelOverlay(android.widget.FrameLayout frame, Channel channel) {
        if (frame == null || channel == null) {
            return;
        }
        String tag = "channel_overlay";
        View old = frame.findViewWithTag(tag);
        if (old != null) {
            frame.removeView(old);
        }
        String title = channel.title != null && !channel.title.isEmpty() ? channel.title : channel.name;
        TextView label = makeText(18, title == null ? "" : title);
        label.setTag(tag);
        label.setBackgroundColor(Color.argb(160, 0, 0, 0));
        label.setPadding(dp(16), dp(8), dp(16), dp(8));
        frame.addView(label, new android.widget.FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        handler.postDelayed(() -> frame.removeView(label), 4000L);
    }

    public final void reloadStream() {
        Channel channel = currentChannel;
        String url = currentUrl;
        if (channel != null && url != null && !url.isEmpty()) {
            startPlayback(url, channel, playRequestId);
        }
    }

    public final void restartPlayback(String reason) {
        logEvent(reason);
        lastRestartAt = SystemClock.elapsedRealtime();
        restartCount++;
        reloadStream();
    }

    /**
     * Restarts the current stream when it stopped playing; false when there is none, it still
     * plays, or it was restarted in the last 5 s or three times already (stopStallRecovery resets
     * the count).
     */
    public final boolean reconnect() {
        if (currentChannel == null || currentUrl == null || currentUrl.isEmpty() || isPlaying()) {
            return false;
        }
        if (restartCount >= 3 || SystemClock.elapsedRealtime() - lastRestartAt < 5000L) {
            return false;
        }
        restartPlayback("reconnect");
        return true;
    }

    public final void refreshState() {
        playerShown = playerContainer != null && playerContainer.isShown();
    }

    public final void setLoading(boolean loading) {
        if (!loading) {
            hideLoading();
        } else if (statusText != null) {
            statusText.setText("Učitavanje…");
        }
    }

    /** A play request was made whose stream has not started yet. */
    public final boolean isSwitchingChannel() {
        return lastStartedRequestId != playRequestId && currentChannel != null;
    }

    public final boolean isLiveMode() {
        Channel channel = currentChannel;
        return !"catchup".equals(playMode) && (channel == null || channel.type == null || "live".equals(channel.type));
    }

    public final boolean isVodPlayback() {
        return currentChannel != null && !isLiveMode() && !"catchup".equals(playMode);
    }

    /** No new stream may be applied while the player is being released or the activity ends. */
    public final boolean isPlaybackLocked() {
        return releasing || pendingRelease != null || isFinishing();
    }

    public final boolean isPlaybackActive() {
        return playerShown && currentChannel != null && !playbackFailed;
    }

    public final boolean usesExternalTransport() {
        return prefs.getBoolean("external_transport", false);
    }

    public final boolean isAutoRetryEnabled() {
        return prefs.getBoolean("auto_retry", true);
    }

    public final void stopStallRecovery() {
        stallRecoveryActive = false;
        restartCount = 0;
    }

    /** Lowers (or raises) the video quality one step, counting the switch in the current window. */
    public final void switchQuality(boolean lower) {
        long now = SystemClock.elapsedRealtime();
        if (switchWindowStart == 0L || now - switchWindowStart > 30000L) {
            switchWindowStart = now;
            recentSwitchCount = 0;
        }
        recentSwitchCount++;
        lowBandwidthCount = 0;
        highBandwidthCount = 0;
        autoQualityStep = lower ? Math.min(3, autoQualityStep + 1) : Math.max(0, autoQualityStep - 1);
        logEvent(lower ? "quality down " + autoQualityStep : "quality up " + autoQualityStep);
    }

    /** Applies url to the current player: kept as the current and last stream and played. */
    public static void applyStreamUrl(MainActivity activity, String url) {
        activity.lastStreamUrl = url;
        activity.currentUrl = url;
        activity.retryCount = 0;
        activity.playbackFailed = false;
        activity.initPlayer();
        activity.player.setMediaSource(activity.buildMediaSource(url));
        activity.player.prepare();
        activity.player.play();
        activity.onPlaybackStarted();
    }

    /** A media item for url. */
    public final mediaitem.LoadResult createMediaItem(String url) {
        return mediaitem.LoadResult.fromUri(android.net.Uri.parse(url));
    }

    /** A media source for url that loads through HTTP with the app's user agent and headers. */
    public final source.MediaSource buildMediaSource(String url) {
        final mediaitem.LoadResult item = createMediaItem(url);
        final datasource.HttpDataSourceFactory factory = new datasource.HttpDataSourceFactory();
        factory.userAgent = userAgent();
        factory.allowCrossProtocolRedirects = true;
        factory.setDefaultRequestProperties(buildRequestHeaders());
        return new k0.E_2() {
            @Override
            public media.LoadResult getMediaItem() {
                return item;
            }

            @Override
            public Object getDataSourceFactory() {
                return factory;
            }

            @Override
            public app.source.MediaPeriod createPeriod(app.source.Patterns id, app.upstream.StallTimer allocator, long startPositionUs) {
                throw new UnsupportedOperationException("media periods are not created: nothing is decoded");
            }

            @Override
            public void releasePeriod(app.source.MediaPeriod mediaPeriod) {
            }
        };
    }

    public final String userAgent() {
        String agent = prefs.getString("user_agent", "");
        return agent == null || agent.trim().isEmpty() ? "Mozilla/5.0 (Linux; Android) AIPlayer" : agent.trim();
    }

    /** Headers every stream request sends. */
    public final java.util.HashMap buildRequestHeaders() {
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        headers.put("User-Agent", userAgent());
        headers.put("Accept", "*/*");
        return headers;
    }

    /** Adds the MAC portal session headers (device, cookie and token) of the active source, when it has a session. */
    public final void addSessionHeaders(java.util.HashMap headers) {
        JSONObject source = activeSource();
        if (source == null || source.optString("mac_portal", "").isEmpty()) {
            return;
        }
        String mac = source.optString("mac_address", "").toUpperCase(Locale.US);
        String[] session = portalSessions.get(portalBaseUrl(source) + "|" + mac);
        if (session != null) {
            headers.putAll(portalHeaders(mac, session[1]));
        }
    }

    public final String currentStreamUrl() {
        return currentStreamUrl != null ? currentStreamUrl : currentUrl;
    }

    public final String activeSourceId() {
        return activeSourceId != null && !activeSourceId.isEmpty() ? activeSourceId : getActiveSourceId();
    }

    /** Asks the source for a fresh VOD link off the main thread; the result completes callback's renewal. */
    public final void renewVodStream(Channel channel, billing.callback.HttpResponse callback) {
        vodRenewalPending = true;
        backgroundExecutor.execute(() -> {
            String url = null;
            try {
                url = fetchStreamUrl(channel);
            } catch (Exception ignored) {
            }
            if (url == null || url.isEmpty()) {
                url = channel.url;
            }
            runOnUiThread(new app.player.PlayerTaskRunnable(callback, callback.requestId, channel, callback.deferred, url, 7));
        });
    }

    public final String getCatchupKey() {
        Channel channel = currentChannel;
        return channel == null ? "" : identityOf(channel);
    }

    /** After a category load: the selected category is shown again when this load is still the current one. */
    public static void handleTaskResult(int requestId, String category, String sourceName, MainActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed() || requestId != activity.currentRequestId || !category.equals(activity.selectedCategory())) {
            return;
        }
        activity.refreshCurrentScreen();
    }

    /** Downloads the channel's stream file into the app's downloads folder. */
    public final void downloadChannel(Channel channel) throws java.io.IOException {
        if (channel == null || channel.url == null || !isValidHttpUrl(channel.url)) {
            return;
        }
        File folder = new File(getFilesDir(), "downloads");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new java.io.IOException("Mapa za preuzimanje nije dostupna");
        }
        File target = new File(folder, hashFileName(channel.url));
        if (target.isFile() && target.length() > 0) {
            return;
        }
        File partial = new File(folder, target.getName() + ".part");
        java.net.URLConnection connection = openConnection(channel.url);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try (java.io.InputStream in = connection.getInputStream(); java.io.OutputStream out = new java.io.FileOutputStream(partial)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled || !downloadsEnabled) {
                    throw new java.io.IOException("Preuzimanje prekinuto");
                }
                out.write(buffer, 0, read);
            }
        } catch (java.io.IOException e) {
            partial.delete();
            throw e;
        }
        if (!partial.renameTo(target)) {
            partial.delete();
        }
    }

    public final void logEvent(String event) {
        android.util.Log.i("AIPlayer", event);
    }

    // ---- resume prompt ----

    public final void dismissResumePrompt() {
        android.app.AlertDialog dialog = resumeDialog;
        resumeDialog = null;
        resumePromptShown = false;
        resumePromptItem = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /** ms as H:MM:SS, or M:SS under an hour. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0L, ms) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long rest = seconds % 60L;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, rest) : String.format(Locale.ROOT, "%d:%02d", minutes, rest);
    }

    // ---- subtitles ----

    /** Clears the shown cues and the loaded subtitle state before another subtitle is applied. */
    public final void resetSubtitles() {
        subtitleLoadFailed = false;
        externalSubtitlesLoaded = false;
        subtitleTrack = "";
        subtitleHandler.removeCallbacksAndMessages(null);
        if (playerView != null && playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setCues(new ArrayList());
        }
    }

    /** Stores whether subtitles are on and shows the subtitle view accordingly. */
    public final void applySubtitleSettings(boolean enabled) {
        subtitlesEnabled = enabled;
        prefs.edit().putBoolean("subtitles_enabled", enabled).apply();
        if (playerView != null && playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public final void showSubtitleStatus(String text) {
        showToast(text);
    }

    // ---- EPG ----

    /** Fills in what the guide needs for each channel: the EPG id (else the name) and the source. */
    public final void prepareChannels(ArrayList channels) {
        String source = getCurrentSource();
        for (Object entry : channels) {
            Channel channel = (Channel) entry;
            if ((channel.epgId == null || channel.epgId.isEmpty()) && channel.name != null) {
                channel.epgId = channel.name.trim();
            }
            if (channel.sourceId == null || channel.sourceId.isEmpty()) {
                channel.sourceId = source;
            }
        }
    }

    /** How many channels have guide data (an EPG id). */
    public final int countChannels(ArrayList channels) {
        int count = 0;
        for (Object entry : channels) {
            Channel channel = (Channel) entry;
            if (channel.epgId != null && !channel.epgId.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** Keeps the channels with guide data for the current list and returns how many there are. */
    public final int applyEpgEntries(ArrayList channels) {
        prepareChannels(channels);
        if (currentLiveGroup != null) {
            groupChannels.put(currentLiveGroup, channels);
        }
        return countChannels(channels);
    }

    /** Loads the guide of the channels for start..end (ms) under key. */
    public final void loadEpg(String key, ArrayList channels, long start, long end) {
        if (end <= start) {
            throw new IllegalArgumentException("empty EPG range");
        }
        prepareChannels(channels);
        epgRanges.put(key, new long[]{start, end});
    }

    public static void onEpgLoaded(String key) {
        loadedEpgKeys.add(key);
    }

    // ---- channel lists ----

    public final void showChannelList(String title, ArrayList channels) {
        currentScreen = "live_channels";
        currentLiveGroup = title;
        currentLiveChannels = channels;
        LinearLayout screen = buildScreen("TV", false, true);
        contentContainer = content;
        setHeader(title, channels.size() + " kanala");
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        listItems.clear();
        for (Object entry : channels) {
            addChannelRow(list, (Channel) entry);
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        if (!listItems.isEmpty()) {
            View first = listItems.get(0);
            handler.post(first::requestFocus);
        }
    }

    /** A row for channel: a click plays it, a long click adds it to (or takes it off) the favourites. */
    private View addChannelRow(LinearLayout list, Channel channel) {
        String title = channel.title != null && !channel.title.isEmpty() ? channel.title : channel.name;
        TextView row = makeMenuRow(title == null ? "" : title, "📺");
        row.setTag("live:" + identityOf(channel));
        row.setOnClickListener(v -> playChannel(channel));
        row.setOnLongClickListener(v -> {
            toggleFavorite(channel);
            return true;
        });
        list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
        listItems.add(row);
        return row;
    }

    /** Shows channels as the channel list, unless that list is already the one on screen. */
    public final void showChannels(ArrayList channels) {
        if (channels == currentLiveChannels && "live_channels".equals(currentScreen)) {
            return;
        }
        showChannelList(currentLiveGroup == null ? "Kanali" : currentLiveGroup, channels);
    }

    public final void refreshChannelList() {
        if (currentLiveChannels != null) {
            showChannelList(currentLiveGroup == null ? "Kanali" : currentLiveGroup, currentLiveChannels);
        }
    }

    public final void updateState() {
        panelVisible = "live_channels".equals(currentScreen);
    }

    public final boolean isGroupSelected() {
        return selectedGroupKey != null && !selectedGroupKey.isEmpty();
    }

    public final String selectedGroup() {
        return selectedGroupKey;
    }

    public final String currentGroupName() {
        return currentLiveGroup == null ? "" : currentLiveGroup;
    }

    public final boolean isOverlayShowing() {
        return dialogOpen || (activeDialog != null && activeDialog.isShowing());
    }

    /** Redraws the list rows first..first+count-1 of channels. */
    public final void refreshVisibleChannels(ArrayList channels, int first, int count, ListView listView) {
        int last = Math.min(channels.size(), first + count) - 1;
        int shownFirst = listView.getFirstVisiblePosition();
        for (int i = Math.max(0, first); i <= last; i++) {
            View row = listView.getChildAt(i - shownFirst);
            if (row != null) {
                row.invalidate();
            }
        }
    }

    /** Loads the logos of the rows first..first+count-1 into the bitmap cache, then redraws them. */
    public final void prefetchVisibleRange(ArrayList channels, int first, int count, ListView listView) {
        ArrayList<String> logos = new ArrayList<>();
        for (int i = Math.max(0, first); i < Math.min(channels.size(), first + count); i++) {
            String logo = ((Channel) channels.get(i)).logo;
            if (logo != null && isValidHttpUrl(logo) && bitmapCache.get(logo) == null) {
                logos.add(logo);
            }
        }
        if (logos.isEmpty()) {
            return;
        }
        backgroundExecutor.execute(() -> {
            for (String logo : logos) {
                try (java.io.InputStream in = openConnection(logo).getInputStream()) {
                    android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        bitmapCache.put(logo, bitmap);
                    }
                } catch (Exception ignored) {
                }
            }
            runOnUiThread(() -> refreshVisibleChannels(channels, first, count, listView));
        });
    }

    public final void updateChannelList(ListView listView, android.widget.BaseAdapter adapter, String key, int position) {
        adapter.notifyDataSetChanged();
        restoreSelection(listView, adapter, key, position);
    }

    public final void updateChannelList(ListView listView, app.ui.ChannelListAdapter2 adapter, String key, int position) {
        updateChannelList(listView, (android.widget.BaseAdapter) adapter, key, position);
    }

    /** Selects the remembered row of the list key (else row position) when it exists. */
    public final void restoreSelection(ListView listView, android.widget.BaseAdapter adapter, String key, int position) {
        int row = key != null && key.equals(selectedGroupKey) ? selectedPosition : position;
        if (adapter.getCount() == 0) {
            return;
        }
        row = Math.max(0, Math.min(adapter.getCount() - 1, row));
        listView.setSelection(row);
    }

    /** A live section: the channels by group, in list order. */
    public static java.util.LinkedHashMap<String, ArrayList> buildSection(String kind, ArrayList channels) {
        java.util.LinkedHashMap<String, ArrayList> groups = new java.util.LinkedHashMap<>();
        for (Object entry : channels) {
            Channel channel = (Channel) entry;
            if (channel.type != null && !kind.equals(channel.type)) {
                continue;
            }
            String group = channel.group == null || channel.group.isEmpty() ? "Ostalo" : channel.group;
            ArrayList list = groups.get(group);
            if (list == null) {
                list = new ArrayList();
                groups.put(group, list);
            }
            list.add(channel);
        }
        return groups;
    }

    /** Opens a catalogue entry of the given type under title. */
    public final void openItem(String type, String title) {
        openCategory(type, title);
    }

    // ---- favourites and search ----

    public final void toggleFavorite(Channel channel) {
        String identity = scopedIdentityOf(channel);
        JSONArray kept = new JSONArray();
        boolean removed = false;
        try {
            JSONArray stored = new JSONArray(prefs.getString("favorite_items", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject object = stored.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                if (identity != null && identity.equals(scopedIdentityOf(parseChannel(object.toString())))) {
                    removed = true;
                    continue;
                }
                kept.put(object);
            }
        } catch (Exception ignored) {
        }
        JSONArray result = kept;
        if (!removed) {
            result = new JSONArray();
            try {
                result.put(new JSONObject(channelLine(channel)));
            } catch (org.json.JSONException ignored) {
            }
            for (int i = 0; i < kept.length(); i++) {
                result.put(kept.opt(i));
            }
        }
        prefs.edit().putString("favorite_items", result.toString()).apply();
        showToast(removed ? "Uklonjeno iz omiljenih" : "Dodano u omiljene");
    }

    public final void refreshFavorites() {
        showChannelList("OMILJENI", loadItemList("favorite_items", true));
    }

    /** After an empty search: the query is cleared and the screen shows its list again. */
    public final void restoreSearchView() {
        searchQuery = "";
        refreshCurrentScreen();
    }

    public static boolean isValidUrl(String url) {
        return isValidHttpUrl(url);
    }

    /** The release date of a film (its year, or a yyyy-MM-dd date) in ms, 0 when unknown. */
    public static long dateOf(Channel channel) {
        String value = channel == null ? null : channel.year;
        if (value == null || value.trim().isEmpty()) {
            return 0L;
        }
        value = value.trim();
        try {
            String pattern = value.length() >= 10 ? "yyyy-MM-dd" : "yyyy";
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, Locale.ROOT);
            java.util.Date date = format.parse(value.length() >= 10 ? value.substring(0, 10) : value.substring(0, Math.min(4, value.length())));
            return date == null ? 0L : date.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    // ---- assistant and messages ----

    public final void announce(String text) {
        showToast(text);
        speak(text);
    }

    public final void showError(String message) {
        new app.ui.StyledAlertBuilder(this).setTitle("Greška").setMessage(message).setPositiveButton("OK", null).show();
    }

    public final void showNotice(String message) {
        showToast(message);
    }

    public final void readAloud(String text) {
        speak(text);
    }

    public final void askAssistant(String question) {
        openAssistant();
        searchFor(question);
    }

    public final void updateLookupState() {
        if (readerStatus != null) {
            readerStatus.setText(lookupRunning ? "Tražim…" : "");
        }
    }

    /** No station matched: the radio screen opens so one can be chosen. */
    public final void handleStationNotFound() {
        openRadio();
    }
    /** Key under which the watch position of item is kept. */
    public final String resumeKeyOf(app.ui.CatalogItem item) {
        String id = item.id != null && !item.id.isEmpty() ? item.id : item.url;
        return (item.type == null ? "movie" : item.type) + "|" + id;
    }

    /** The saved watch position of item in ms, 0 when none. */
    public final long savedPositionOf(app.ui.CatalogItem item) {
        return prefs.getLong("resume_position:" + resumeKeyOf(item), 0L);
    }

    /** Shows a live section (channels by group) in the content container. */
    public final void showSection(java.util.LinkedHashMap<String, ArrayList> section) {
        contentContainer.removeAllViews();
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        listItems.clear();
        for (java.util.Map.Entry<String, ArrayList> group : section.entrySet()) {
            TextView header = makeText(15, group.getKey() + " (" + group.getValue().size() + ")");
            header.setTextColor(accentColor());
            list.addView(header);
            for (Object entry : group.getValue()) {
                View row = addChannelRow(list, (Channel) entry);
                if (first == null) {
                    first = row;
                }
            }
        }
        scroll.addView(list);
        contentContainer.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        if (first != null) {
            View focus = first;
            handler.post(focus::requestFocus);
        }
    }

    /** Shows item index of the current list (the channel pager's page). */
    public final void showItem(int index, boolean animate) {
        focusItem(index);
    }

    public final void postTask(Runnable task) {
        handler.post(task);
    }
    // ---- end of bucket 4 ----

    // ---- Bucket 5: channel lists, options and series ----
    // ---- end of bucket 5 ----

    // ---- Bucket 6: EPG, retries, choices and small listeners ----
    // ---- end of bucket 6 ----
}
