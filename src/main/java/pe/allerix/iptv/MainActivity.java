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
import R.g_2;
import R.h_2;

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
    /** Screens under the current one: {key, root, last focused view, how it is built again}. */
    private final ArrayList<Object[]> screenStack = new ArrayList<>();
    /** Builds the screen shown again from its current data when BACK returns to it; null keeps it as it was. */
    private Runnable shownRebuild;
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
    public final android.util.LruCache<String, android.graphics.Bitmap> bitmapCache = new app.ui.BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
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
        // Shared metadata, the licence refresh (when licensing is on) and the update check run
        // beside the start; the startup preload then shows home or the last live channel.
        backgroundExecutor.execute(new app.ui.BackgroundTask2(this, 26));
        new app.ui.BackgroundTask2(this, 15).run();
        updateChecker = new app.ui.UpdateChecker(this, new app.ui.ActivityHolder(this));
        updateChecker.checkForUpdate(false);
        backgroundExecutor.execute(new app.ui.StartupLoadTask(1, this, true));
    }

    @Override
    public void onDestroy() {
        uiClosing = true;
        // Its ticks and delayed steps, its worker threads, the voice and the player end with it.
        for (Handler owned : new Handler[] {handler, progressHandler, stallWatchHandler, qualityMonitorHandler, switchHandler, smartLoaderHandler, storageTickHandler, watchTimeHandler, seekHandler, retryHandler, overlayHandler, subtitleHandler}) {
            owned.removeCallbacksAndMessages(null);
        }
        // Work this activity owned in the network gate stops with it.
        BackgroundManager.getInstance(this).endRequest(System.identityHashCode(this));
        for (ExecutorService owned : new ExecutorService[] {backgroundExecutor, searchExecutor, imageExecutor, logoExecutor, subtitleExecutor, pageExecutor}) {
            owned.shutdownNow();
        }
        stopVoiceAssistant(true);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** Results of the activities this one starts, by request code. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onAccountActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x9FF6) {
            onRadioPlayerClosed(data);
        }
        onSourceFileResult(requestCode, resultCode, data);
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
        shownRebuild = null;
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
                row.setOnClickListener(new app.ui.MenuClickListener2(this, label, 0));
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
        screenStack.add(new Object[]{shownKey, shown, getCurrentFocus(), shownRebuild});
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
        app.ui.TextTranslator.translateTree(this, view);
        super.setContentView(view);
        stopUnseenPlayback();
    }

    /** Playback that no screen shows any more (its screen was left) stops; a film keeps its place. */
    private void stopUnseenPlayback() {
        if (!isPlayerVisible() && hasActivePlayback()) {
            stopPlayback();
        }
    }

    /** The view under root that stands where old stood: with old's tag, else with its text; null when none. */
    private static View sameView(View root, View old) {
        if (root.getClass() == old.getClass() && (old.getTag() != null ? old.getTag().equals(root.getTag())
                : old instanceof TextView && ((TextView) old).getText().toString().equals(((TextView) root).getText().toString()))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = sameView(((ViewGroup) root).getChildAt(i), old);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        shownRebuild = (Runnable) previous[3];
        if (shownRebuild != null) {
            // Built again from its current data; the focus goes to the view like the one it had.
            shownRebuild.run();
            if (focus != null && (focus = sameView(shownRoot(), focus)) != null) {
                focus.requestFocus();
            }
        } else if (focus != null && focus.isAttachedToWindow()) {
            focus.requestFocus();
        } else {
            restoreDefaultFocus();
        }
        stopUnseenPlayback();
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
            row.setOnClickListener(new app.ui.MenuClickListener2(this, MENU_LABELS[i], 0));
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
            row.setOnClickListener(new app.ui.MenuClickListener2(this, label, 1));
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
            row.setOnClickListener(new app.ui.MenuClickListener2(this, THEME_KEYS[i], 3));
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
        if ("live".equals(type) && activeSource() != null && (sourceStatus.containsKey(getActiveSourceId()) || !channelsOf(getActiveSourceId()).isEmpty())) {
            openSourceGroups(getActiveSourceId());
            return;
        }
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
        } else if (!"live".equals(type)) {
            // The media browser: its rows load in the background (BackgroundTask3 1 -> MediaUiTask 0).
            String key = "media_browser|" + source.optString("id", "") + "|" + type;
            mediaPath = key;
            contentContainer = content;
            addNote("Učitavam…", 64);
            backgroundExecutor.execute(new app.ui.BackgroundTask3(this, key, type, title, new File(new File(getFilesDir(), "item_lists"), getListKey(key) + ".txt"), 1));
        } else {
            // Nothing of the active list is loaded or loading this session: ListLoadTask loads it
            // and shows its groups.
            contentLayout = content;
            addNote("Učitavam…", 64);
            backgroundExecutor.execute(new app.ui.ListLoadTask(this, currentServerKey(), "live", source.optString("type", ""), false, false, title, content));
        }
        if ("live".equals(type)) {
            addLiveSourceRows();
        }
        setContentView(screen);
        focusSideMenu(section);
    }

    /** Elena, the AI assistant. */
    public final void openAssistant() {
        currentScreen = "assistant";
        LinearLayout screen = buildScreen("AI", false, true);
        setHeader("Elena", "AI asistent • glasovne i tekstualne naredbe");
        LinearLayout row = new LinearLayout(this);
        EditText input = createInput("Pitaj Elenu…");
        Button ask = createButton("PITAJ");
        ask.setOnClickListener(v -> askElena(input.getText().toString()));
        input.setOnEditorActionListener(new app.ui.EditorActionListener(ask, 2));
        row.addView(input, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        row.addView(ask, new LinearLayout.LayoutParams(-2, dp(52)));
        content.addView(row, new LinearLayout.LayoutParams(-1, -2));
        setContentView(screen);
        focusWhenShown(input);
    }

    /** A question to Elena: weather, news, radio, videos and books by their words, else a channel or a web answer. */
    public final void askElena(String text) {
        String q = normalizeText(text);
        if (q.isEmpty()) {
            return;
        }
        answerLoading = true;
        if (q.matches(".*\\b(vrijeme|vreme|prognoz\\w*|temperatur\\w*)\\b.*")) {
            new Thread(new app.ui.WeatherTask(this, text, q.matches(".*\\bmor[ea]\\b.*"), q.matches(".*\\bsutra\\b.*")), "GG-Elena-Weather").start();
        } else if (q.matches(".*\\b(vijesti|vesti|naslovi)\\b.*")) {
            speak("Tražim najnovije naslove.");
            new Thread(new app.ui.MainActivityTask3(this, text, 7), "GG-Elena-News-3220").start();
        } else if (q.startsWith("radio ")) {
            searchRadio(text.trim().substring(6).trim());
        } else if (q.matches(".*\\b(youtube|video|spot|pjesma|pjesmu)\\b.*")) {
            searchYouTube(text);
        } else if (q.matches(".*\\b(procitaj|pročitaj|knjigu|bajku|pricu|priču)\\b.*")) {
            readBook(text.trim().replaceFirst("(?iu)^(pročitaj|procitaj)\\s+(mi\\s+)?((knjigu|bajku|priču|pricu)\\s+)?", ""));
        } else {
            handleLocally(text);
        }
    }

    /** Radio stations by country and genre. */
    public final void openRadio() {
        currentScreen = "radio";
        LinearLayout screen = buildScreen("RADIO", false, true);
        setHeader("RADIO", "Stanice po državama i žanrovima");
        View first = addRadioTiles();
        setContentView(screen);
        focusWhenShown(first);
        refreshExyuStations();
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
        // The live channels with their programme now and next; the guide loads in the background
        // (TaskRunnable 5 reports how many channels have it) and the rows are redrawn.
        TextView status = addNote("Učitavanje EPG-a…", 30);
        ArrayList channels = loadLiveChannels(getActiveSourceId(), "");
        showChannels("", channels);
        currentScreen = "epg";
        ListView list = channelListView;
        int refreshId = ++epgRefreshId;
        epgRefreshRunning = true;
        backgroundExecutor.execute(() -> {
            for (Object channel : channels) {
                try {
                    if (((Channel) channel).url != null && ((Channel) channel).url.startsWith("stalker://")) {
                        loadStalkerSchedule((Channel) channel, System.currentTimeMillis(), refreshId, false);
                    } else {
                        loadSchedule((Channel) channel);
                    }
                } catch (Exception ignored) {
                }
            }
            new app.events.TaskRunnable(this, refreshId, channels, status, 5).run();
            runOnUiThread(() -> ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged());
        });
        setContentView(screen);
        focusSideMenu("EPG");
        return true;
    }

    /** The saved sources, the active one checked. */
    public final void openPlaylists() {
        currentScreen = "playlists";
        LinearLayout screen = buildScreen("PLEJLISTE", false, true);
        shownRebuild = this::openPlaylists;
        setHeader("Plejliste", "M3U • Xtream • MAC/Stalker");
        Button webEditor = createButton("Uredi IPTV listu");
        webEditor.setOnClickListener(new app.ui.MenuClickListener3(this, 26));
        content.addView(webEditor, new LinearLayout.LayoutParams(-2, dp(52)));
        JSONArray sources = loadSavedSources();
        String active = getActiveSourceId();
        LinearLayout addRow = new LinearLayout(this);
        String[] addLabels = {"+ M3U lista", "+ Xtream nalog", "+ MAC / Stalker portal"};
        for (int i = 0; i < addLabels.length; i++) {
            Button add = createButton(addLabels[i]);
            add.setOnClickListener(new app.ui.MenuClickListener4(this, 4 + i));
            addRow.addView(add, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        }
        content.addView(addRow, new LinearLayout.LayoutParams(-1, -2));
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
                String[] status = sourceStatus.get(id);
                TextView row = makeMenuRow((id.equals(active) ? "✓  " : "   ") + sourceName(source) + (status == null ? "" : "  • " + status[0]), "📋");
                row.setTag("media_server:" + id);
                row.setOnClickListener(new app.ui.PlaylistActionListener(this, source, 0));
                list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
                LinearLayout actions = new LinearLayout(this);
                String[] actionLabels = {"Uredi", "Obriši", "Profil uređaja", "Osvježi"};
                for (int a = 0; a < actionLabels.length; a++) {
                    Button action = createButton(actionLabels[a]);
                    action.setOnClickListener(new app.ui.PlaylistActionListener(this, source, a + 1));
                    actions.addView(action, new LinearLayout.LayoutParams(0, dp(46), 1.0F));
                }
                list.addView(actions, new LinearLayout.LayoutParams(-1, -2));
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
        shownRebuild = this::openMyList;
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
        updateNote = addNote("Provjera ažuriranja…", 54);
        setContentView(screen);
        focusSideMenu("POSTAVKE");
    }

    /** The note of the update screen, which the check's answer replaces. */
    private TextView updateNote;

    /** The update check's answer, also on the update screen while it is shown. */
    public final void showUpdateAnswer(String text) {
        if ("settings_update".equals(currentScreen) && updateNote != null) {
            updateNote.setText(text);
        }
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
                if (screen.startsWith("group_manager:")) {
                    reopenGroupManager(screen.substring("group_manager:".length()), "");
                } else if (screen.startsWith("source_groups:")) {
                    openCategory("live", "Uživo TV");
                }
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
            row.setOnClickListener(v -> openItem(item));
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
        android.app.AlertDialog dialog = new app.ui.StyledAlertBuilder(this)
                .setTitle("Izlaz")
                .setMessage("Zatvoriti aplikaciju?")
                .setNegativeButton("Ne", null)
                .setPositiveButton("Izađi", new app.ui.DialogActionListener(this, 0))
                .setOnDismissListener(new app.ui.DismissHandler(this, 1))
                .show();
        activeDialog = dialog;
        dialogOpen = true;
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
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (isFullscreen && isLiveMode()) {
                    showControls();
                    scheduleControlsHide();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_MENU:
                if (isFullscreen && isLiveMode()) {
                    openChannelOptions(currentChannel);
                    return true;
                }
                if (!menuItems.isEmpty()) {
                    new app.ui.MenuClickListener3(this, 24).onClick(null);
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
        screenStack.add(new Object[]{currentScreen, shownRoot(), getCurrentFocus(), shownRebuild});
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
        playerShown = false;
        if (player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        // The screen under the player may be built again (its resume offer): the place is kept first,
        // and the player goes back into the new screen when its own frame is gone with the old one.
        saveResumePosition();
        goBack();
        isFullscreen = false;
        ViewGroup parent = fullscreenParent != null && fullscreenParent.isAttachedToWindow() ? fullscreenParent : content;
        if (parent != null) {
            parent.addView(player, Math.min(fullscreenIndex, parent.getChildCount()), fullscreenParams);
        }
        fullscreenParent = null;
        stopUnseenPlayback();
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
        if ("playlists".equals(currentScreen) || "".equals(currentScreen) || "home".equals(currentScreen) || "edit_source_v4038".equals(currentScreen)) {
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
                showCachedWindow(id);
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

    /** Until the server answers, a source not loaded this session shows the rows its catalogue cache holds. */
    public final void showCachedWindow(String id) {
        if (channelCache.containsKey(id) || !catalogueCacheFile(id).exists()) {
            return;
        }
        try (app.background.net.CatalogueCache cache = new app.background.net.CatalogueCache(catalogueCacheFile(id), id)) {
            ArrayList<Channel> window = parseChannels(id, String.join("\n", cache.loadWindow(2000)));
            if (!window.isEmpty() && !channelCache.containsKey(id)) {
                channelCache.put(id, window);
            }
        } catch (RuntimeException ignored) {
        }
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
                channel.catchupTemplate = attributes.get("catchup-source");
                channel.meta = "archive_days=" + attributes.getOrDefault("catchup-days", "");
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

    /** The player_api.php URL of an Xtream source, with its login. */
    public final String xtreamApiUrl(JSONObject source) {
        return serverBaseUrl(source.optString("xt_server", "")) + "/player_api.php?username=" + encodeQuery(source.optString("xt_user", "")) + "&password=" + encodeQuery(source.optString("xt_pass", ""));
    }

    /**
     * An Xtream account: the login is checked (a refused login is an error), then the live, film
     * and series categories and lists are read through CatalogueParser.
     */
    public final ArrayList<Channel> loadXtreamChannels(JSONObject source) throws Exception {
        String api = xtreamApiUrl(source);
        Object login = parseJsonText(fetchCatalogueText(api));
        JSONObject info = login instanceof JSONObject ? ((JSONObject) login).optJSONObject("user_info") : null;
        if (info == null || !"1".equals(info.optString("auth", "0"))) {
            throw new java.io.IOException("Pogrešno korisničko ime ili lozinka");
        }
        ArrayList<Channel> channels = new ArrayList<>();
        String id = source.optString("id", "");
        // Each list the server sends is one page of the source's catalogue cache.
        try (app.background.net.CatalogueCache cache = new app.background.net.CatalogueCache(catalogueCacheFile(id), id)) {
            String[][] kinds = {{"live", "get_live_categories", "get_live_streams"}, {"movie", "get_vod_categories", "get_vod_streams"}, {"series", "get_series_categories", "get_series"}};
            // A load that stopped part-way (a failure or a pause) goes on after the pages it cached
            // from the same account.
            String account = hashFileName(api);
            int done = cache.complete || cache.count > 2000 || !account.equals(cache.signature) ? 0 : Math.min(cache.page, kinds.length);
            if (done == 0) {
                cache.reset();
            } else {
                channels.addAll(parseChannels(id, String.join("\n", cache.loadWindow(2000))));
            }
            // Each list is read by a PageLoadTask within the refresh this thread runs (or a session of
            // its own), so a list that fails can leave the others standing where partial is accepted.
            app.ui.ExpiringItem session = currentRefresh.get() != null ? currentRefresh.get() : new app.ui.ExpiringItem(source, "xtream", 0, "", false, 0L);
            boolean whole = !session.partial;
            for (int k = done; k < kinds.length; k++) {
                String[] kind = kinds[k];
                checkLoadCancelled();
                java.util.concurrent.Future<?> task = pageExecutor.submit(new app.ui.PageLoadTask(this, session, kind[0], "", "0", "0"));
                ArrayList<Channel> page;
                try {
                    page = (ArrayList<Channel>) task.get(120L, java.util.concurrent.TimeUnit.SECONDS);
                } finally {
                    task.cancel(true);
                }
                if (session.failure != null) {
                    throw session.failure;
                }
                ArrayList<String> identities = new ArrayList<>();
                ArrayList<String> lines = new ArrayList<>();
                for (Channel channel : page) {
                    channels.add(channel);
                    identities.add(identityOf(channel));
                    lines.add(channelLine(channel));
                }
                // A list that failed is not cached, nor any after it, so the next load reads it again.
                whole &= !session.partial;
                if (whole) {
                    cache.appendPage(cache.page + 1, identities, lines, account, -1L);
                }
            }
            if (whole) {
                cache.writeSnapshot(catalogueSnapshotFile(id), true);
            }
        }
        return channels;
    }

    /** The paged catalogue cache of a source (CatalogueCache), beside its snapshot. */
    public final File catalogueCacheFile(String sourceId) {
        File file = new File(new File(getFilesDir(), "playlist_cache"), hashFileName(sourceId) + ".db");
        file.getParentFile().mkdirs();
        return file;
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
                url = "xtreamseries://" + android.util.Base64.encodeToString((base + "\n" + user + "\n" + pass + "\n" + seriesId).getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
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
        String cmd = row.optString("cmd", "");
        if (!cmd.isEmpty() && user != null && !user.isEmpty()) {
            // A portal row's stream is asked of its portal (StreamResolveTask, create_link): portal, MAC, id, command, type.
            String record = sourceUrl + "\n" + user + "\n" + row.optString("id", "") + "\n" + cmd + "\n" + kind;
            channel.payload = "stalker://" + android.util.Base64.encodeToString(record.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
            if ("live".equals(kind)) {
                // Archive, EPG and catch-up know a portal channel by its record in url.
                channel.url = channel.payload;
            }
        }
        channel.id = id;
        channel.title = name;
        channel.type = kind;
        channel.series = "series".equals(kind);
        channel.seriesId = channel.series ? row.optString("series_id", row.optString("id", "")) : null;
        String logo = row.optString("stream_icon", row.optString("cover", row.optString("logo", "")));
        channel.logo = logo.isEmpty() || "null".equals(logo) ? null : logo;
        channel.posterUrl = row.optString("cover", null);
        channel.epgId = row.optString("epg_channel_id", row.optString("xmltv_id", null));
        // Xtream gives the archive in days, a portal in hours.
        channel.meta = "tv_archive=" + row.optString("tv_archive", "") + "|archive_days=" + (row.has("stream_id") ? row.optString("tv_archive_duration", "") : String.valueOf(row.optInt("tv_archive_duration", 168) / 24));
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
            channel.meta = object.optString("meta", null);
            channel.groupId = object.optString("group_id", null);
            channel.isCategory = object.optBoolean("is_category", false);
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
            object.putOpt("meta", channel.meta);
            object.putOpt("is_category", channel.isCategory ? Boolean.TRUE : null);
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
        groupViewCache.remove(sourceId);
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

    private java.util.LinkedHashMap<String, String> portalHeaders(String mac, String token) {
        java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<>();
        // The device profile chosen for the server (Profil uređaja) names the box the portal sees.
        app.ui.ChannelEntry device = currentDeviceProfile();
        boolean box = device != null && "STALKER_SESSION".equals(device.sourceId);
        headers.put("User-Agent", box ? device.logoUrl : "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3");
        headers.put("X-User-Agent", box ? device.epgId : "Model: MAG250; Link: WiFi");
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
        addLiveSourceRows();
        if (groups.isEmpty()) {
            String text = status == null || "RUNNING".equals(status[0]) ? "Učitavanje liste…" : ("Lista nije učitana (" + status[0] + ") " + status[2]).trim();
            statusHintView = addNote(text, 64);
        } else {
            ScrollView scroll = new ScrollView(this);
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            ArrayList<Channel> shown = new ArrayList<>();
            for (Object entry : groups) {
                String group = String.valueOf(entry);
                ArrayList<Channel> inGroup = new ArrayList<>();
                for (Channel channel : channels) {
                    if (group.equals(channel.group) && (channel.type == null || "live".equals(channel.type))) {
                        inGroup.add(channel);
                    }
                }
                shown.addAll(inGroup);
                TextView row = makeMenuRow(group + "  (" + inGroup.size() + ")", "📂");
                row.setTag("group:" + group);
                row.setOnClickListener(v -> backgroundExecutor.execute(new app.ui.MainActivityTask(this, 2, sourceId, new ArrayList(), group)));
                list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            }
            if (source != null) {
                // "Svi kanali": every channel of the shown groups; the source is made active first.
                TextView all = makeMenuRow("Svi kanali  (" + shown.size() + ")", "📺");
                all.setOnClickListener(new app.playerui.DialogClickListener(this, sourceId, source, shown, 1));
                list.addView(all, 0, new LinearLayout.LayoutParams(-1, dp(52)));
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
        delete.setOnClickListener(new app.ui.ActionClickListener2(this, sourceId, type, checks, title));
        buttons.addView(delete, new LinearLayout.LayoutParams(dp(240), dp(56)));
        Button restore = createButton("Vrati grupe");
        restore.setOnClickListener(new app.ui.PlaylistLinkClickListener(this, title == null ? "grupe" : title, sourceId, type, 1));
        buttons.addView(restore, new LinearLayout.LayoutParams(dp(200), dp(56)));
        content.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(screen);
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

    /**
     * The live sidebar's source rows: one per saved source, the active one checked. A row makes
     * its source the active one and loads it; on the active source it shows its groups
     * (ItemClickListener kind 2).
     */
    private void addLiveSourceRows() {
        JSONArray sources = loadSavedSources();
        String active = getActiveSourceId();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                String id = source.optString("id", "");
                TextView row = makeMenuRow((id.equals(active) ? "✓  " : "   ") + sourceName(source), "📺");
                row.setTag("media_server:" + id);
                row.setOnClickListener(new app.ui.ItemClickListener(i, id, source, this));
                content.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
                if (id.equals(expandedSourceId)) {
                    addSourceGroupRows(source, id);
                }
            }
        }
    }

    /** The expanded source's groups under its sidebar row ("    "+group; ChannelClickListener), built once per source. */
    private void addSourceGroupRows(JSONObject source, String id) {
        View view = groupViewCache.get(id);
        if (view == null) {
            ArrayList<String> rows = new ArrayList<>();
            java.util.LinkedHashMap<String, ArrayList<Channel>> channelsByRow = new java.util.LinkedHashMap<>();
            for (Object group : filterGroups(id, loadGroups(id))) {
                ArrayList<Channel> inGroup = new ArrayList<>();
                for (Channel channel : channelsOf(id)) {
                    if (group.equals(channel.group) && (channel.type == null || "live".equals(channel.type))) {
                        inGroup.add(channel);
                    }
                }
                rows.add("    " + group);
                channelsByRow.put("    " + group, inGroup);
            }
            if (rows.isEmpty()) {
                return;
            }
            ListView list = new ListView(this);
            list.setAdapter(new android.widget.ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener(new app.ui.ChannelClickListener(this, rows, id, source, channelsByRow));
            list.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(48) * rows.size()));
            view = list;
            groupViewCache.put(id, view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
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

    /** The ex-YU countries (name, code) and the genres (label, tag; "" is every genre) of the RADIO tiles. */
    private static final String[][] RADIO_COUNTRIES = {{"BiH", "BA"}, {"Hrvatska", "HR"}, {"Srbija", "RS"}, {"Slovenija", "SI"}, {"Crna Gora", "ME"}, {"Makedonija", "MK"}, {"Kosovo", "XK"}};
    private static final String[][] RADIO_GENRES = {{"Sve", ""}, {"Pop", "pop"}, {"Rock", "rock"}, {"Narodna", "folk"}, {"Vijesti", "news"}, {"Jazz", "jazz"}};
    /** Other countries (StationClickListener 0) and genres of every country (StationClickListener 1). */
    private static final String[][] RADIO_WORLD_COUNTRIES = {{"Njemačka", "DE"}, {"Austrija", "AT"}, {"Švicarska", "CH"}, {"Švedska", "SE"}, {"SAD", "US"}};
    private static final String[][] RADIO_WORLD_GENRES = {{"Pop", "pop"}, {"Rock", "rock"}, {"Narodna", "folk"}, {"Jazz", "jazz"}, {"Vijesti", "news"}};

    /** The RADIO tiles: a row of genres per country, the special lists, then the world's countries and genres; returns the first tile. */
    private View addRadioTiles() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (String[] country : RADIO_COUNTRIES) {
            LinearLayout row = radioTileRow(list, country[0]);
            for (int g = 0; g < RADIO_GENRES.length; g++) {
                Button tile = createButton(RADIO_GENRES[g][0]);
                tile.setTag("radio_tile:" + country[1] + ":" + g);
                tile.setOnClickListener(new app.ui.RadioCategoryClickListener(this, country[0], country[1], RADIO_GENRES[g], g));
                row.addView(tile, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
                first = first == null ? tile : first;
            }
        }
        LinearLayout special = radioTileRow(list, "Posebno");
        String[] specialLabels = {"Krajina / USK", "Dijaspora", "Radio Puls Luxembourg"};
        for (int i = 0; i < specialLabels.length; i++) {
            Button tile = createButton(specialLabels[i]);
            tile.setTag("radio_tile:special:" + i);
            tile.setOnClickListener(new app.ui.MenuClickListener4(this, 7 + i));
            special.addView(tile, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
        }
        LinearLayout countries = radioTileRow(list, "Svijet");
        for (int i = 0; i < RADIO_WORLD_COUNTRIES.length; i++) {
            Button tile = createButton(RADIO_WORLD_COUNTRIES[i][0]);
            tile.setTag("radio_tile:country:" + i);
            tile.setOnClickListener(new app.ui.StationClickListener(this, i, RADIO_WORLD_COUNTRIES[i], 0));
            countries.addView(tile, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
        }
        LinearLayout genres = radioTileRow(list, "Žanrovi");
        for (int i = 0; i < RADIO_WORLD_GENRES.length; i++) {
            Button tile = createButton(RADIO_WORLD_GENRES[i][0]);
            tile.setTag("radio_tile:genre:" + i);
            tile.setOnClickListener(new app.ui.StationClickListener(this, i, RADIO_WORLD_GENRES[i], 1));
            genres.addView(tile, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        return first;
    }

    /** A row of the RADIO tiles under list, its label first. */
    private LinearLayout radioTileRow(LinearLayout list, String label) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(makeText(15, label), new LinearLayout.LayoutParams(dp(120), dp(44)));
        // Where the tiles don't fit beside the menu (a phone held upright) the row scrolls sideways.
        android.widget.HorizontalScrollView scroll = new android.widget.HorizontalScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(row);
        list.addView(scroll, new LinearLayout.LayoutParams(-1, dp(50)));
        return row;
    }

    /** Renews the stored ex-YU stations (BackgroundTask2 0) when they are missing or a week old. */
    private void refreshExyuStations() {
        boolean stored = new File(getFilesDir(), "radio_exyu_v4063.json").isFile();
        if (stored && System.currentTimeMillis() - prefs.getLong("radio_exyu_refresh_v4063", 0L) < 604800000L || !radioExyuRefreshRunning.compareAndSet(false, true)) {
            return;
        }
        backgroundExecutor.execute(() -> {
            try {
                new app.ui.BackgroundTask2(this, 0).run();
            } finally {
                radioExyuRefreshRunning.set(false);
            }
        });
    }

    /**
     * The radio player closed (request 0x9FF6): a dead link leaves the cached list of its country
     * and tag, which keeps its age (it is renewed weekly); the station list shown drops it and
     * focuses the station played last.
     */
    public final void onRadioPlayerClosed(Intent data) {
        String url = data == null ? null : data.getStringExtra("radio_station_url");
        if (url == null || url.isEmpty()) {
            return;
        }
        if (data.getBooleanExtra("radio_link_dead", false)) {
            String code = data.getStringExtra("radio_country_code");
            String tag = data.getStringExtra("radio_tag");
            ArrayList cached = loadCachedStations(code, tag);
            cached.removeIf(station -> url.equals(((app.ui.RadioStation) station).url));
            long renewed = stationCacheFile(code, tag).lastModified();
            saveCachedStations(code, tag, cached);
            stationCacheFile(code, tag).setLastModified(renewed);
            radioStations.removeIf(station -> url.equals(station.url));
        }
        for (int i = 0; i < radioStations.size(); i++) {
            if (url.equals(radioStations.get(i).url)) {
                radioStationIndex = i;
                radioPage = i / RADIO_PAGE_SIZE;
            }
        }
        if ("radio_stations".equals(currentScreen)) {
            showStations(radioListTitle, "", radioRequestId, radioStations);
        }
    }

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

    /** Stores the stations of a country code and tag (written whole, then put in place); null removes them. */
    public final void saveCachedStations(String countryCode, String tag, ArrayList stations) {
        File file = stationCacheFile(countryCode, tag);
        synchronized (radioCacheLock) {
            try {
                if (stations == null) {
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
    public static final int REQUEST_BACKUP_FOLDER = 40718;
    public static final int REQUEST_RESTORE_BACKUP = 40719;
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
            case REQUEST_RESTORE_BACKUP: {
                android.net.Uri source = data == null ? null : data.getData();
                if (resultCode == RESULT_OK && source != null) {
                    new app.ui.StyledAlertBuilder(this).setTitle("Vrati sigurnosnu kopiju")
                            .setMessage("Trenutne servere, favorite i postavke zamijenit će podaci iz kopije. Aplikacija će se ponovo otvoriti.")
                            .setNegativeButton("Odustani", null)
                            .setPositiveButton("Vrati", new app.ui.SourceDialogClick(1, this, source)).show();
                }
                return true;
            }
            case REQUEST_EXPORT_SETTINGS:
            case REQUEST_EXPORT_SERVERS:
            case REQUEST_IMPORT_SERVERS:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    new app.ui.JsonImportTask(this, requestCode, data.getData(), 0).run();
                }
                return true;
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
        // MenuClickListener 25-28: video, audio and picture lists, then the folder browser.
        String[][] rows = {{"Video", "🎬"}, {"Audio", "🎵"}, {"Slike", "🖼"}, {"Pregledaj mape / USB", "📁"}};
        for (int i = 0; i < rows.length; i++) {
            TextView entry = makeMenuRow(rows[i][0], rows[i][1]);
            entry.setOnClickListener(new app.ui.MenuClickListener(this, 25 + i));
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
        choose.setOnClickListener(new app.ui.MenuClickListener(this, 28));
        content.addView(choose, new LinearLayout.LayoutParams(-2, dp(52)));
        localMediaStatus = addNote(saved.isEmpty() ? "Mapa nije odabrana." : "Tražim datoteke…", 44);
        localMediaList = new LinearLayout(this);
        localMediaList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(localMediaList);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        localMediaTree = saved.isEmpty() ? null : android.net.Uri.parse(saved);
        if (localMediaTree != null) {
            // TaggedRunnable's default kind collects the files off the UI thread, then lists them.
            backgroundExecutor.execute(new app.player.TaggedRunnable(29, this, localMediaTree, kind));
        }
        setContentView(screen);
        focusSideMenu("MULTIMEDIA");
    }

    /** The assistant's "USB video / audio": the same list, from the storage folder or USB drive chosen in the folder browser. */
    public final void openUsbMedia(String kind) {
        openLocalMedia(kind);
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
    // -- playback state --

    /** The one player; held under several of its interface names by the player code. */
    public U.G_2 player;
    /** Set when a stream is started, cleared when playback stops; the progress tick runs while set. */
    public boolean playerActive;
    /** The player view is attached to a frame on screen (attachPlayer). */
    public boolean playerAttached;
    /** The frame the player view is shown in on the live screen. */
    public android.widget.FrameLayout playerFrame;
    /** The media item last handed to the player. */
    public Object currentMedia;
    /** The channel now playing (or starting). */
    public Channel currentChannel;
    /** The URL now playing, and the stream URL of the resolved source (kept apart for VOD renewals). */
    public String currentUrl;
    public String streamUrl;
    /** The URL a quality switch reloads; currentUrl when blank. */
    public String resolvedStreamUrl;
    /** Headers sent with the stream. */
    public java.util.HashMap<String, String> streamHeaders = new java.util.HashMap<>();
    /** The label of the stream variant now playing (quality / route name). */
    public String currentStreamLabel;
    /** "live", "catchup" or vodMode; compared by identity with vodMode. */
    public String playbackMode = "live";
    public final String vodMode = "vod";
    /** The VOD link keeper of the current movie, null for live. */
    public app.audio.mpeg.VodSession vodSession;
    /** Raised for every play request; results of older requests drop themselves. */
    public int playGeneration;
    /** Raised for every stream start; firstFrameGeneration catches up when its first frame shows. */
    public int playbackGeneration;
    public int firstFrameGeneration = -1;
    /** The user paused (not a buffering stall). */
    public boolean userPaused;
    /** A recovery reload is running. */
    public boolean recovering;
    /** A channel change is running; the quality monitor waits. */
    public boolean channelSwitchInProgress;
    /** A live list / screen rebuild is running. */
    public boolean loading;
    /** Position to resume at after a reload, in ms. */
    public long resumePosition;
    /** Last position that counted as progress (-1: none yet), its time and the frame count then. */
    public long lastPosition = -1L;
    public long lastProgressTime;
    public long lastFrameCount;
    public long baseFrameCount;
    public long lastRecoveryTime;
    /** When the current stream started (elapsedRealtime) and since when it plays without a stall. */
    public long streamStartTime;
    public long playingSince;
    public long lastDiagnosticsTime;
    /** Short clips (60 s or less) that are live windows: no position saving, no progress bar. */
    public boolean shortClipMode;
    /** Per-second progress tick (a DispatchTask of kind 3 set by the player controls). */
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public Runnable progressRunnable;
    /** The activity is between onResume and onPause. */
    public boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (updateChecker != null) {
            updateChecker.resumed = true;
        }
        // Back from the folder browser (MenuClickListener 28) with another folder chosen: the local media list shows it.
        String tree = getSharedPreferences("local_folders_v145", MODE_PRIVATE).getString("tree", "");
        if (currentScreen.startsWith("local_media_") && !tree.equals(localMediaTree == null ? "" : localMediaTree.toString())) {
            openLocalMedia(currentScreen.substring("local_media_".length()));
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (updateChecker != null) {
            updateChecker.resumed = false;
        }
        saveProgress();
        super.onPause();
    }
    /** Resolved streams and URLs by channel URL. */
    public final java.util.Map<String, app.portal.StreamSource> streamCache = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Map<String, String> urlCache = java.util.Collections.synchronizedMap(new java.util.HashMap<>());
    /** Load controls of the players, for the diagnostics of the stall watch. */
    public final java.util.Map<Object, app.audio.mpeg.ThrottledLoadControl> loadControls = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    public app.audio.mpeg.PlaylistRenewer playlistRenewer;
    public app.audio.mpeg.SessionFlags sessionFlags;
    private int passiveFallbackGeneration = -1;
    /** The request id of the stream startPlayback started last. */
    public int startedRequestId;
    private static volatile String lastGoodLabel;

    /** True while there is no usable player (none, or released). */
    public final boolean isPlayerReleasing() {
        return releasing || player == null || player.isReleased();
    }

    /** Whether the player is on screen (its container shown, or fullscreen). */
    public final boolean isPlayerVisible() {
        return player != null && (isFullscreen || playerContainer != null && playerContainer.isShown() || playerFrame != null && playerFrame.isShown());
    }

    /**
     * Starts url for channel on the player (requestId: the request that resolved it, kept in
     * startedRequestId): a new playback generation starts, VOD resumes at its saved position, and
     * the stall watch, quality monitor and progress tick run.
     */
    public final void startPlayback(String url, Channel channel, int requestId) {
        if (url == null || url.trim().isEmpty() || channel == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (player == null || player.isReleased()) {
            ensurePlayer();
        }
        if (player == null) {
            return;
        }
        currentChannel = channel;
        currentUrl = url;
        streamUrl = url;
        resolvedStreamUrl = url;
        // The player's error recovery takes errors of the stream under this name.
        streamKey = url;
        startedRequestId = requestId;
        playbackGeneration++;
        // A new item starts with no subtitle line.
        resetSubtitleState();
        long now = SystemClock.elapsedRealtime();
        streamStartTime = now;
        lastProgressTime = now;
        lastPosition = -1L;
        lastFrameCount = 0L;
        playingSince = 0L;
        lagStrikeCount = 0;
        userPaused = false;
        playbackMode = "movie".equals(channel.type) || "series".equals(channel.type) || "episode".equals(channel.type) ? vodMode : "live";
        long start = playbackMode == vodMode ? Math.max(0L, prefs.getLong("resume_" + hashFileName(channel.url == null ? url : channel.url), 0L)) : 0L;
        resumePosition = start;
        currentMedia = buildMediaItem(url);
        // A new playback session: the recovery budgets of a new channel start afresh.
        playUrl(url);
        if (start > 0L) {
            player.seekTo(start);
        }
        if (playbackMode == vodMode) {
            // A new subtitle request: the film's title is confirmed, then its subtitle looked up.
            subtitleRequestId = playbackGeneration;
            subtitleExecutor.execute(new app.ui.MainActivityTask2(this, channel, playbackGeneration, url, 4));
        }
        playerActive = true;
        if (playerFrame != null && !playerAttached) {
            attachPlayer(playerFrame);
        }
        startStallWatch();
        startQualityMonitor();
        if (progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.postDelayed(progressRunnable, 1000L);
        }
    }

    private void startStallWatch() {
        stallWatchHandler.removeCallbacksAndMessages(null);
        stallWatchActive = true;
        stallWatchHandler.postDelayed(new app.ui.StateTicker(this, 4), 1000L);
    }

    private void startQualityMonitor() {
        if (!qualityMonitorActive) {
            qualityMonitorActive = true;
            qualityMonitorHandler.postDelayed(new app.ui.StateTicker(this, 0), 5000L);
        }
    }

    /** Ends the stall watch loop. */
    public final void stopStallWatch() {
        stallWatchActive = false;
        stallWatchHandler.removeCallbacksAndMessages(null);
    }

    /** Shows the player in frame (moving the player view there) and binds it to the player. */
    public final void attachPlayer(android.widget.FrameLayout frame) {
        playerFrame = frame;
        if (playerView == null || frame == null) {
            return;
        }
        ViewParent parent = playerView.getParent();
        if (parent != frame) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(playerView);
            }
            frame.addView(playerView, 0, new android.widget.FrameLayout.LayoutParams(-1, -1));
        }
        if (player != null) {
            playerView.setPlayer(player);
        }
        if (statsView == null || statsView.getParent() != frame) {
            if (statsView != null && statsView.getParent() instanceof ViewGroup) {
                ((ViewGroup) statsView.getParent()).removeView(statsView);
            }
            statsView = makeText(12, "");
            statsView.setBackgroundColor(Color.argb(150, 0, 0, 0));
            statsView.setVisibility(View.GONE);
            frame.addView(statsView, new android.widget.FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        playerAttached = true;
    }

    /** Binds the player to the player view again and keeps the view inside container. */
    public final void bindPlayerView(U.G_2 target, View container) {
        if (playerView == null) {
            return;
        }
        if (container instanceof android.widget.FrameLayout && playerView.getParent() != container) {
            attachPlayer((android.widget.FrameLayout) container);
        }
        if (target != null) {
            playerView.setPlayer(target);
        }
    }

    /** Applies a resolved stream of item: its URL and headers become the current ones. */
    public final void applyStream(Channel item, app.portal.StreamSource stream, int generation) {
        if (generation != playGeneration) {
            return;
        }
        streamHeaders = new java.util.HashMap<>();
        if (stream.headers != null) {
            for (Object entry : stream.headers.entrySet()) {
                java.util.Map.Entry header = (java.util.Map.Entry) entry;
                streamHeaders.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
        }
        resolvedStreamUrl = stream.url;
        streamUrl = stream.url;
        if (stream.title != null && !stream.title.isEmpty()) {
            currentStreamLabel = stream.title;
        }
    }

    /** Keeps the label of the last stream variant that resolved. */
    public static void rememberLabel(String label) {
        if (label != null && !label.trim().isEmpty()) {
            lastGoodLabel = label;
        }
    }

    /** Plays channel of group with the given stream label, as a channel switch does. */
    public final void playChannel(Channel channel, String group, String label) {
        if (channel == null) {
            return;
        }
        if (group != null && !group.isEmpty()) {
            currentCategory = group;
        }
        if (label != null && !label.isEmpty()) {
            currentStreamLabel = label;
        }
        playChannel(channel);
    }

    /** Marks channel as the selected one of the live list and keeps its key for the next start. */
    public final void selectChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        lastChannelKey = channelKey(channel);
        prefs.edit().putString("last_channel_key", lastChannelKey).apply();
        ArrayList list = channels;
        int index = list == null ? -1 : list.indexOf(channel);
        if (index >= 0) {
            selectedPosition = index;
            channelFocusIndex = index;
            ListView listView = channelListView;
            if (listView != null && (index < listView.getFirstVisiblePosition() || index > listView.getLastVisiblePosition())) {
                listView.setSelection(index);
            }
        }
    }

    /** Refreshes what shows the current channel: its info line and the live list's marks. */
    public final void updateUi() {
        Channel channel = currentChannel;
        if (channel != null) {
            updateChannelInfo(channel);
        }
        ListView listView = channelListView;
        if (listView != null && listView.getAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /** After a failed rebuild: loading ends and the current screen is drawn again (home when none). */
    public final void restoreUi() {
        loading = false;
        if (content == null || currentScreen == null || currentScreen.isEmpty()) {
            showHome();
        } else {
            refreshCurrentScreen();
        }
    }

    /** Drops a deferred action that waits for the pending channel. */
    public final void clearPending() {
        Object action = pendingAction;
        pendingAction = null;
        pendingSince = 0L;
        if (action instanceof Runnable) {
            handler.removeCallbacks((Runnable) action);
        }
    }

    /** A channel waiting to be played once the live screen is ready, with its stream label. */
    public Channel pendingChannel;
    public String pendingLabel;

    /** Saves the VOD position of the current item every few seconds (not for live or short clips). */
    public final void saveProgress() {
        Channel channel = currentChannel;
        if (channel == null || player == null || playbackMode != vodMode || shortClipMode) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        String key = "resume_" + hashFileName(channel.url == null ? "" : channel.url);
        // Near the end the item counts as watched and starts from the beginning next time.
        if (duration > 0 && position >= duration - 30000L) {
            prefs.edit().remove(key).apply();
        } else if (position > 5000L) {
            prefs.edit().putLong(key, position).apply();
        }
    }

    /**
     * A live window of a minute or less looks like a short clip; for live playback it is taken over
     * (no progress bar, no saving) and true is returned.
     */
    public final boolean handleShortClip() {
        if (playbackMode == vodMode || "catchup".equals(playbackMode)) {
            return false;
        }
        setShortClipMode(true);
        return true;
    }

    public final void setShortClipMode(boolean on) {
        shortClipMode = on;
    }

    /**
     * Reloads the current stream at the resume position after a stall. False when no reload can
     * be made (no player or URL, or one is already running).
     */
    public final boolean recoverPlayback() {
        String url = currentUrl;
        if (recovering || player == null || player.isReleased() || url == null || url.isEmpty() || currentChannel == null) {
            return false;
        }
        recovering = true;
        lastRecoveryTime = SystemClock.elapsedRealtime();
        media.LoadResult item = buildMediaItem(url);
        currentMedia = item;
        player.setMediaItem(item, Math.max(0L, resumePosition));
        player.prepare();
        player.setPlayWhenReady(true);
        handler.postDelayed(() -> recovering = false, 3000L);
        return true;
    }

    /** Reconnects the current stream (reason names the cause): live restarts, VOD reloads at its position. */
    public final void reconnect(String reason) {
        Channel channel = currentChannel;
        if (channel == null || player == null || isFinishing() || isDestroyed()) {
            return;
        }
        retryCount++;
        lastRecoveryTime = SystemClock.elapsedRealtime();
        if (isLivePlayback()) {
            restartLive(reason);
            return;
        }
        resumePosition = Math.max(resumePosition, player.getCurrentPosition());
        // A reconnect while a recovery reloads the stream leaves it be: the channel of an archive is the live one.
        if (!recovering && !recoverPlayback()) {
            playChannel(channel);
        }
    }

    /** The portal stream source of the current playback, null when it has none. */
    public final app.ui.StreamSource currentStreamSource() {
        return activeStream();
    }

    /** Before the first frame on Stalker: the Super route is tried once. */
    public final boolean trySuperFallback() {
        return stalkerSession() != null && !usingSuperRoute && switchToSuperRoute();
    }

    /** After Super did not start either: the Gold route. */
    public final boolean tryGoldRetry() {
        return stalkerSession() != null && usingSuperRoute && switchToGoldRoute();
    }

    /**
     * A stall after the first frame of a live stream: once per playback the player is sent back to
     * the live edge on the same URL. False when that was tried already, or for VOD.
     */
    public final boolean tryPassiveFallback() {
        if (player == null || passiveFallbackGeneration == playbackGeneration || !isLivePlayback()) {
            return false;
        }
        passiveFallbackGeneration = playbackGeneration;
        player.seekToDefaultPosition();
        player.prepare();
        player.setPlayWhenReady(true);
        return true;
    }

    /** Marks the current playback as stalled (true) or moving again (false). */
    public static void markStalled(MainActivity activity, boolean stalled) {
        activity.stalled = stalled;
    }

    public boolean stalled;

    /** Progress seen by the stall watch: the stall mark clears and the position is kept. */
    public static void onPlaybackProgress(MainActivity activity) {
        if (activity.stalled) {
            markStalled(activity, false);
        }
        if (activity.lastPosition > 0L) {
            activity.resumePosition = activity.lastPosition;
        }
    }

    /** Stall watch diagnostics: refreshes the frame statistics and their overlay. */
    public final void updatePlaybackStats() {
        updateStats();
        updateStatsOverlay();
    }

    /** Before a quality switch: the position is kept and the stall clock restarts. */
    public final void prepareStreamSwitch() {
        if (player != null) {
            resumePosition = Math.max(0L, player.getCurrentPosition());
        }
        saveProgress();
        lastProgressTime = SystemClock.elapsedRealtime();
    }

    // -- watchdog handlers and flags --

    public final Handler stallWatchHandler = new Handler(Looper.getMainLooper());
    public boolean stallWatchActive;
    public final Handler qualityMonitorHandler = new Handler(Looper.getMainLooper());
    public boolean qualityMonitorActive;
    public final Handler switchHandler = new Handler(Looper.getMainLooper());
    public boolean qualitySwitchPending;
    public long lastQualitySwitchTime;
    public int lagStrikeCount;
    public final Handler smartLoaderHandler = new Handler(Looper.getMainLooper());
    public boolean smartLoaderActive;
    public final Handler storageTickHandler = new Handler(Looper.getMainLooper());
    public final Handler watchTimeHandler = new Handler(Looper.getMainLooper());
    public final Handler seekHandler = new Handler(Looper.getMainLooper());
    public final com.google.android.gms.internal.ads.r0_2 frameCounter = new com.google.android.gms.internal.ads.r0_2();

    // -- frame statistics (PlayerEventForwarder) --

    public long lastDropElapsedMs;
    public int lastDropCount;
    public U.f videoCounters;
    public int skippedFrames;
    public int droppedFrames;
    public int renderedFrames;
    public int frameDropStreak;
    public int lastSkipped;
    public int lastDropped;
    public int lastRendered;
    public long videoEventCount;
    public float videoFrameRate;
    public float displayFrameRate;
    /** Frames lost to dropping / skipping in the last sample window, in ms of video, and its time. */
    public int decodeLagMs;
    public int renderLagMs;
    public long frameStatsTime;
    /** Small statistics overlay on the player frame, shown while playback struggles. */
    public TextView statsView;
    public String videoInfo = "";
    public static volatile L.q_2 lastInspectedFormat;

    /** Totals of the current decoder counters; frameDropStreak counts updates that saw new drops. */
    public final void updateStats() {
        app.player.BufferStats counters = videoCounters != null ? videoCounters : player != null ? player.videoCounters : null;
        if (counters == null) {
            return;
        }
        int dropped = counters.droppedBufferCount;
        frameDropStreak = dropped > droppedFrames ? frameDropStreak + 1 : 0;
        droppedFrames = dropped;
        skippedFrames = counters.skippedOutputBufferCount;
        renderedFrames = counters.renderedOutputBufferCount;
    }

    /**
     * Samples the decoder counters at most once a second: the frames dropped and skipped since the
     * last sample, as ms of video at the stream's frame rate, become decodeLagMs and renderLagMs.
     */
    public final void refreshFrameStats() {
        long now = SystemClock.elapsedRealtime();
        if (frameStatsTime > 0 && now - frameStatsTime < 1000L) {
            return;
        }
        app.player.BufferStats counters = videoCounters != null ? videoCounters : player != null ? player.videoCounters : null;
        if (counters == null) {
            return;
        }
        float frameMs = 1000.0F / (displayFrameRate > 0 ? displayFrameRate : 25.0F);
        int dropped = counters.droppedBufferCount;
        int skipped = counters.skippedOutputBufferCount;
        int rendered = counters.renderedOutputBufferCount;
        decodeLagMs = Math.round(Math.max(0, dropped - lastDropped) * frameMs);
        renderLagMs = Math.round(Math.max(0, skipped - lastSkipped) * frameMs);
        lastDropped = dropped;
        lastSkipped = skipped;
        lastRendered = rendered;
        frameStatsTime = now;
    }

    /** The statistics overlay: shown with its numbers while frames are lost, hidden otherwise. */
    public final void updateStatsOverlay() {
        TextView view = statsView;
        if (view == null) {
            return;
        }
        boolean struggling = lagStrikeCount > 0 || frameDropStreak >= 3 || decodeLagMs > 0 && SystemClock.elapsedRealtime() - frameStatsTime < 8000L;
        if (!struggling || !isPlayerVisible()) {
            view.setVisibility(View.GONE);
            return;
        }
        setTextIfChanged(this, view, videoInfo + (videoInfo.isEmpty() ? "" : "\n") + "drop " + droppedFrames + " • skip " + skippedFrames + " • lag " + decodeLagMs + "/" + renderLagMs + " ms");
        view.setVisibility(View.VISIBLE);
    }

    /** A new video format: the lag samples start again and the video line is rebuilt. */
    public final void onVideoFormatChanged() {
        frameStatsTime = 0L;
        lagStrikeCount = 0;
        updateVideoInfo();
    }

    /** The video line of the overlay: resolution, codec and frame rate of the current format. */
    public final void updateVideoInfo() {
        app.format.TrackFormat format = player == null ? null : player.videoFormat;
        if (format == null) {
            videoInfo = "";
        } else {
            String mime = format.sampleMimeType == null ? "" : format.sampleMimeType.replace("video/", "");
            videoInfo = format.width + "×" + format.height + " " + mime + (displayFrameRate > 0 ? String.format(Locale.ROOT, " %.2f fps", displayFrameRate) : "");
        }
        updateStatsOverlay();
    }

    /** Snaps a reported frame rate to the nearest standard rate (23.976 … 60) when within 0.1. */
    public final float normalizeFrameRate(float rate) {
        float[] standard = {23.976F, 24.0F, 25.0F, 29.97F, 30.0F, 47.952F, 48.0F, 50.0F, 59.94F, 60.0F};
        for (float value : standard) {
            if (Math.abs(rate - value) < 0.1F) {
                return value;
            }
        }
        return rate;
    }

    /**
     * With the auto frame rate setting on, picks the display mode of the current resolution whose
     * refresh rate is a whole multiple of the video's frame rate.
     */
    public static void matchFrameRate(MainActivity activity, float rate) {
        if (rate <= 0 || android.os.Build.VERSION.SDK_INT < 23 || !activity.prefs.getBoolean("auto_frame_rate", false)) {
            return;
        }
        activity.handler.post(() -> {
            try {
                android.view.Display display = activity.getWindowManager().getDefaultDisplay();
                android.view.Display.Mode current = display.getMode();
                android.view.Display.Mode best = null;
                for (android.view.Display.Mode mode : display.getSupportedModes()) {
                    if (mode.getPhysicalWidth() != current.getPhysicalWidth() || mode.getPhysicalHeight() != current.getPhysicalHeight()) {
                        continue;
                    }
                    float ratio = mode.getRefreshRate() / rate;
                    if (Math.abs(ratio - Math.round(ratio)) < 0.01F && (best == null || mode.getRefreshRate() < best.getRefreshRate())) {
                        best = mode;
                    }
                }
                if (best != null && best.getModeId() != current.getModeId()) {
                    android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.preferredDisplayModeId = best.getModeId();
                    activity.getWindow().setAttributes(params);
                }
            } catch (RuntimeException ignored) {
            }
        });
    }

    /** Keeps the last video format seen, for the device information screen. */
    public static void inspectFormat(L.q_2 format) {
        lastInspectedFormat = format;
    }

    // -- search panel (StateTicker mode 5) --

    public View searchPanel;
    public View searchPanelFrame;
    public View focusReturnView;
    public boolean returnFocusOnHide;
    public final ArrayList<View> focusableViews = new ArrayList<>();
    public int lastFocusIndex;

    /** After the search panel is hidden the keyboard goes away with it. */
    public final void onSearchPanelHidden() {
        View panel = searchPanel;
        android.view.inputmethod.InputMethodManager input = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (panel != null && input != null) {
            input.hideSoftInputFromWindow(panel.getWindowToken(), 0);
        }
    }

    // -- seeking (StateTicker mode 6) --

    public int seekDirection;

    /** Moves the position by deltaMs, kept inside 0 .. one second before the end. */
    public final void seekBy(long deltaMs) {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long position = Math.max(0L, player.getCurrentPosition() + deltaMs);
        if (duration > 0 && position > duration - 1000L) {
            position = Math.max(0L, duration - 1000L);
        }
        player.seekTo(position);
        resumePosition = position;
        lastPosition = position;
        lastProgressTime = SystemClock.elapsedRealtime();
    }

    private final Runnable hideSeekHint = new app.ui.BackgroundTask2(this, 14);

    private Toast seekToast;

    /**
     * Shows position / duration while seeking: in the status hint when it is on screen (hidden
     * 1.5 s after the last seek), else in one reused toast.
     */
    public final void showSeekProgress() {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        String text = formatDuration(player.getCurrentPosition()) + (duration > 0 ? " / " + formatDuration(duration) : "");
        TextView hint = statusHintView;
        if (hint != null && hint.isAttachedToWindow() && !isFullscreen) {
            hint.setText(text);
            hint.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideSeekHint);
            handler.postDelayed(hideSeekHint, 1500L);
            return;
        }
        if (seekToast == null) {
            seekToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            seekToast.setText(text);
        }
        seekToast.show();
    }

    /** The clock time (HH:mm, local) of a moment in ms; durations take formatDuration. */
    public static String formatTime(long ms) {
        return new java.text.SimpleDateFormat("HH:mm", Locale.ROOT).format(new java.util.Date(ms));
    }

    // -- watch time of the free version (StateTicker mode 1) --

    /** Free watching per day: two hours. */
    public static final long FREE_WATCH_MS = 7200000L;
    /** type 1 = unlicensed (watch time counts), 0 = licensed; watchedMs and paused as the ticker uses them. */
    public final app.ui.MediaEntry watchState = new app.ui.MediaEntry();
    public boolean watchTimerEnabled;
    public boolean watchTimerPaused;
    public long lastWatchTickTime;
    private long savedWatchMs = -1L;

    /** True once per new day: the day is stored and the watch time starts again from zero. */
    public final boolean shouldResetWatchTime() {
        String today = new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new java.util.Date());
        if (today.equals(prefs.getString("watch_day", ""))) {
            return false;
        }
        prefs.edit().putString("watch_day", today).putLong("watch_ms", 0L).apply();
        savedWatchMs = 0L;
        return true;
    }

    /**
     * Keeps the day's watch time stored (every 30 s of change) and, when an unlicensed user has used
     * up the free time, pauses playback and says so.
     */
    public final void checkWatchLimit() {
        app.ui.MediaEntry state = watchState;
        if (savedWatchMs < 0L) {
            savedWatchMs = prefs.getLong("watch_ms", 0L);
            state.watchedMs = Math.max(state.watchedMs, savedWatchMs);
        }
        if (Math.abs(state.watchedMs - savedWatchMs) >= 30000L) {
            savedWatchMs = state.watchedMs;
            prefs.edit().putLong("watch_ms", savedWatchMs).apply();
        }
        if (state.type == 1 && state.watchedMs >= FREE_WATCH_MS && player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            userPaused = true;
            showToast("Besplatno dnevno gledanje je potrošeno. Za neograničeno gledanje kupite licencu.");
        }
    }

    /** Licence state: the free-version watch limit applies unless a valid licence is stored. */
    public final void applyLicenseState() {
        boolean licensed = new license.LicenseClient(this).isLicensed();
        watchState.type = licensed ? 0 : 1;
        watchTimerEnabled = true;
        if (currentScreen != null && currentScreen.startsWith("settings")) {
            refreshCurrentScreen();
        }
    }

    // -- smart loading (StateTicker mode 3) --

    public boolean catalogLoading;
    public long lastMemoryCheckTime;
    public long lastTrafficSampleTime;
    public long recentRxBytes;
    public long recentTxBytes;
    private long trafficRxBase = -1L;
    private long trafficTxBase = -1L;
    public TextView catalogStatusText;
    /** The screen object now shown, and the media browser catalogue screen; equal while it shows. */
    public Object activeScreen;
    public Object catalogScreen;
    /** The server whose catalogue the media browser loads. */
    public String catalogServer;

    /** Under memory pressure the bitmap caches give back half (low memory) or all (low-RAM device) of their room. */
    public final void trimMemoryCaches() {
        if (systemLowMemory) {
            bitmapCache.evictAll();
        } else if (lowRamDevice || isLowMemoryMode()) {
            bitmapCache.trimToSize(bitmapCache.maxSize() / 2);
        }
    }

    /**
     * The smart policy tick (StateTicker 3): the sources queued after a throttled refresh
     * (smart_pending_sources_v145, MainActivityTask3 8) are refreshed once their pause has ended,
     * and this app's network traffic since the last call is sampled (for the background manager).
     */
    public final void refreshSmartPolicy() {
        java.util.Set<String> queued = prefs.getStringSet("smart_pending_sources_v145", null);
        if (queued != null && !queued.isEmpty()) {
            java.util.HashSet<String> waiting = new java.util.HashSet<>();
            JSONArray sources = loadSavedSources();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                String id = source == null ? "" : source.optString("id", "");
                if (!queued.contains(id)) {
                    continue;
                }
                if (prefs.getLong("smart_source_pause_v145_" + id, 0L) > System.currentTimeMillis()) {
                    waiting.add(id);
                } else if (activeRefreshes.putIfAbsent(id, Boolean.TRUE) == null) {
                    setSourceStatus(id, "RUNNING", false, "");
                    backgroundExecutor.execute(new app.ui.CatalogueRefreshTask(this, source, "", 0, "", false, true, source.optString("type", ""), id));
                }
            }
            prefs.edit().putStringSet("smart_pending_sources_v145", waiting).apply();
        }
        long now = SystemClock.elapsedRealtime();
        int uid = android.os.Process.myUid();
        long rx = android.net.TrafficStats.getUidRxBytes(uid);
        long tx = android.net.TrafficStats.getUidTxBytes(uid);
        if (rx < 0 || tx < 0) {
            return;
        }
        if (trafficRxBase >= 0 && now - lastTrafficSampleTime >= 1000L) {
            recentRxBytes = Math.max(0L, rx - trafficRxBase);
            recentTxBytes = Math.max(0L, tx - trafficTxBase);
        }
        if (trafficRxBase < 0 || now - lastTrafficSampleTime >= 1000L) {
            trafficRxBase = rx;
            trafficTxBase = tx;
            lastTrafficSampleTime = now;
        }
    }

    // -- storage tick (StateTicker default) --

    /** The storage check runs at most every six hours. */
    public final boolean isStorageCheckDue() {
        long last = prefs.getLong("storage_check_at", 0L);
        long now = System.currentTimeMillis();
        return last <= 0L || last > now || now - last >= 21600000L;
    }

    /** Trims the cache directories (harder when forced or on a low-RAM device) and stores the time. */
    public final void cleanStorage(boolean force) {
        long limit = force || lowRamDevice ? 64L * 1024 * 1024 : 256L * 1024 * 1024;
        backgroundExecutor.execute(() -> {
            try {
                BackupManager.trimDirectory(getCacheDir(), limit);
                BackupManager.trimDirectory(sharedLogoDir(), 64L * 1024 * 1024);
            } catch (Throwable ignored) {
            }
        });
        prefs.edit().putLong("storage_check_at", System.currentTimeMillis()).apply();
    }

    // -- live channel list --

    /** The channels of the live list now shown, its list view and its view. */
    public ArrayList channels = new ArrayList();
    public ListView channelListView;
    public View liveChannelsView;
    public ArrayList liveChannelList = new ArrayList();
    /** The group the live list shows. */
    public String currentCategory;
    /** Shown state of the content column ("live_channels", "series_loading_episodes_v131", …). */
    public String screenState = "";
    /** The content column of the current screen, and the error screen's button. */
    public LinearLayout contentLayout;
    public View errorButton;
    /** The list is being flung, and when it last scrolled; logo preloading waits for both. */
    public boolean flinging;
    public long lastScrollTime;
    private Runnable logoPreloadTask;

    /** The items of a group of the active source ("" or null: all of them). */
    public final ArrayList itemsFor(String group) {
        ArrayList<Channel> all = channelsOf(getActiveSourceId());
        if (group == null || group.isEmpty()) {
            return all;
        }
        ArrayList result = new ArrayList();
        for (Channel channel : all) {
            if (group.equals(channel.group)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The items of type (a missing type counts as "live"), hidden ones left out. */
    public static ArrayList filterByType(String type, ArrayList items) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            Channel channel = (Channel) item;
            String kind = channel.type == null || channel.type.isEmpty() ? "live" : channel.type;
            if (kind.equals(type) && !channel.hidden) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The live channels of group in source (all groups when group is empty). */
    public final ArrayList loadLiveChannels(String source, String group) {
        ArrayList result = new ArrayList();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (Channel channel : channelsOf(source)) {
            if ((group == null || group.isEmpty() || group.equals(channel.group)) && !channel.hidden && (channel.type == null || "live".equals(channel.type))) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The list of group in source, any type. */
    public final ArrayList loadList(String source, String group) {
        ArrayList result = new ArrayList();
        for (Channel channel : channelsOf(source == null ? "" : source)) {
            if ((group == null || group.isEmpty() || group.equals(channel.group)) && !channel.hidden) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The current live list becomes items. */
    public final void setItems(ArrayList items) {
        channels = items == null ? new ArrayList() : items;
        liveChannelList = channels;
    }

    /** A copy of a list that another thread may change (empty for null). */
    public static ArrayList snapshot(ArrayList list) {
        if (list == null) {
            return new ArrayList();
        }
        synchronized (list) {
            return new ArrayList(list);
        }
    }

    /** Shows items as the live list under title, in the content column, the selected channel's programme above it. */
    public final void showChannels(String title, ArrayList items) {
        LinearLayout column = content;
        if (column == null) {
            return;
        }
        // The info panel (ListRefreshTask 0): programme now, its description and progress.
        TextView infoTitle = makeText(13, "");
        TextView infoText = makeText(11, "");
        android.widget.ProgressBar progress = new android.widget.ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(1000);
        column.addView(infoTitle, new LinearLayout.LayoutParams(-1, -2));
        column.addView(infoText, new LinearLayout.LayoutParams(-1, -2));
        column.addView(progress, new LinearLayout.LayoutParams(-1, dp(4)));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        app.ui.ChannelListAdapter2 adapter = new app.ui.ChannelListAdapter2(this, items, false, listView);
        column.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setItems(items);
        showChannelList(listView, adapter, title, 0);
        listView.setOnKeyListener(new app.ui.DpadKeyListener2(this, listView, items));
        listView.setOnItemSelectedListener(new app.ui.SelectionListener(this, new app.ui.ListRefreshTask(this, listView, items, currentListKey(), infoTitle, infoText, progress), new Runnable[1], handler, listView, items));
    }

    /**
     * Makes listView the live list with adapter: the header shows title, clicks select the
     * channel, long presses toggle favourites, the selected channel is shown, and logos are
     * preloaded once scrolling stops (mode 6: the adapter's items are kept as they are).
     */
    public final void showChannelList(ListView listView, app.ui.ChannelListAdapter2 adapter, String title, int mode) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        if (mode != 6) {
            listView.setAdapter(adapter);
            setItems(items);
        }
        channelListView = listView;
        liveChannelsView = listView;
        screenState = "live_channels";
        currentScreen = "live_channels";
        if (title != null && !title.isEmpty()) {
            setHeader(title, items.size() + " kanala");
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Channel) {
                selectChannel((Channel) item);
                playChannel((Channel) item);
            }
        });
        listView.setOnItemLongClickListener(new app.ui.ItemLongClickListener(this, items, adapter));
        String profile = currentProfileKey();
        // 950 ms after scrolling stops, the shown rows are bound again (refreshVisibleChannels).
        app.ui.ScrollDebounceListener debounce = new app.ui.ScrollDebounceListener(this, new Runnable[1], handler, listView, items);
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int state) {
                flinging = state == SCROLL_STATE_FLING;
                lastScrollTime = SystemClock.elapsedRealtime();
                if (state == SCROLL_STATE_IDLE) {
                    scheduleLogoPreload(listView, profile, 800L);
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                debounce.onScroll(view, first, visible, total);
            }
        });
        Channel current = currentChannel;
        int index = current == null ? -1 : items.indexOf(current);
        if (index >= 0) {
            listView.setSelection(index);
        }
        scheduleLogoPreload(listView, profile, 500L);
    }

    /** Preloads the logos of the visible rows after delayMs (one pending preload at a time). */
    public final void scheduleLogoPreload(ListView listView, String profileKey, long delayMs) {
        if (logoPreloadTask != null) {
            handler.removeCallbacks(logoPreloadTask);
        }
        logoPreloadTask = new app.tasks.DispatchTask(this, listView, listView.getAdapter(), profileKey, 12);
        handler.postDelayed(logoPreloadTask, delayMs);
    }

    /** Whether the live list scrolled within the last ms. */
    public final boolean wasScrolledWithin(long ms) {
        return lastScrollTime > 0 && SystemClock.elapsedRealtime() - lastScrollTime < ms;
    }

    /** Downloads the missing logo files of count items from first in the background, then redraws. */
    public final void preloadLogos(ArrayList items, int first, int count, ListView listView) {
        int end = Math.min(items.size(), first + count);
        if (first >= end) {
            return;
        }
        ArrayList range = new ArrayList(items.subList(first, end));
        backgroundExecutor.execute(() -> {
            boolean loaded = false;
            for (Object item : range) {
                Channel channel = (Channel) item;
                File file = getLogoFile(channel);
                if (file != null && (!file.exists() || file.length() <= 0)) {
                    downloadLogo(channel);
                    loaded |= file.exists() && file.length() > 0;
                }
            }
            if (loaded) {
                handler.post(() -> {
                    if (listView.getAdapter() instanceof android.widget.BaseAdapter) {
                        ((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Shows items under label (note as subtitle) and focuses the row at index. */
    public final void showList(String label, String note, int index, ArrayList items) {
        currentScreen = "list";
        screenState = "list";
        LinearLayout screen = buildScreen("TV", false, true);
        setHeader(label, note == null || note.isEmpty() ? items.size() + " stavki" : note);
        setItems(items);
        if (items.isEmpty()) {
            addNote("Lista je prazna.", 64);
        } else {
            showItemList(label, items);
        }
        setContentView(screen);
        if (index > 0 && index < items.size()) {
            Channel item = (Channel) items.get(index);
            String title = item.title != null && !item.title.isEmpty() ? item.title : item.name;
            View row = screen.findViewWithTag(label + ":" + (item.url == null ? title : item.url));
            if (row != null) {
                handler.post(row::requestFocus);
            }
        }
    }

    /** Episodes of a series season: one row each, a click opens the episode. */
    public final void showEpisodes(Channel series, String season, ArrayList episodes) {
        LinearLayout column = contentLayout != null ? contentLayout : content;
        if (column == null) {
            return;
        }
        screenState = "series_episodes";
        column.removeAllViews();
        setHeader(series.name + " • Sezona " + season, episodes.size() + " epizoda");
        if (episodes.isEmpty()) {
            column.addView(makeText(16, "Nema epizoda."));
            return;
        }
        ScrollView scroll = new ScrollView(this);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (Object item : episodes) {
            Channel episode = (Channel) item;
            String title = episode.title != null && !episode.title.isEmpty() ? episode.title : episode.name;
            TextView row = makeMenuRow(title == null ? "Epizoda" : title, "▶");
            row.setOnClickListener(new app.ui.ItemClickListener3(4, this, episode));
            rows.addView(row, new LinearLayout.LayoutParams(-1, dp(54)));
            if (first == null) {
                first = row;
            }
        }
        scroll.addView(rows);
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        if (first != null) {
            handler.post(first::requestFocus);
        }
    }

    /**
     * At the end of an episode: the next episode of its season (the list it was picked from) is
     * offered; its button plays it (ChoiceClickListener 2). False when there is none.
     */
    public final boolean offerNextEpisode() {
        Channel episode = currentChannel;
        ArrayList list = currentLiveChannels;
        int index = episode == null || !episode.isEpisode || list == null ? -1 : list.indexOf(episode);
        if (index < 0 || index + 1 >= list.size()) {
            return false;
        }
        Channel next = (Channel) list.get(index + 1);
        new app.ui.StyledAlertBuilder(this).setTitle("Sljedeća epizoda")
                .setMessage(next.title != null && !next.title.isEmpty() ? next.title : next.name)
                .setPositiveButton("▶ Pokreni", new app.ui.ChoiceClickListener(2, this, next))
                .setNegativeButton("Zatvori", null).show();
        return true;
    }

    /** The series whose seasons / episodes are loading or shown. */
    public Channel selectedSeries;

    /** The active list (profile) that list loads and searches are made for: its source id. */
    public final String currentProfileKey() {
        return getActiveSourceId();
    }

    // -- search --

    public final java.util.concurrent.ThreadPoolExecutor searchExecutor = new java.util.concurrent.ThreadPoolExecutor(1, 1, 30L, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>());
    public java.util.concurrent.Future searchFuture;

    /** The list the search screen shows results for (a search of another list is dropped). */
    public final String currentQuery() {
        return currentProfileKey();
    }

    /** Whether channel is on the favourites list (MOJ POPIS) of its source. */
    public final boolean isFavorite(Channel channel) {
        if (channel == null || channel.url == null) {
            return false;
        }
        for (Channel item : loadItemList("favorite_items", false)) {
            if (channel.url.equals(item.url) && (channel.sourceId == null || item.sourceId == null || item.sourceId.isEmpty() || channel.sourceId.equals(item.sourceId))) {
                return true;
            }
        }
        return false;
    }

    // -- portal categories (app.ui.DispatchTask kind 2) --

    /** Per-thread context of a category load; all four are cleared when the load ends. */
    public final ThreadLocal<Object> contextLocal = new ThreadLocal<>();
    public final ThreadLocal<Object> stateLocal = new ThreadLocal<>();
    public final ThreadLocal<Object> optionsLocal = new ThreadLocal<>();
    public final ThreadLocal<Integer> requestIdLocal = new ThreadLocal<>();
    /** The token of the active account's portal session (set by isActiveAccount). */
    public String activeToken;
    /** Last use of each portal host (elapsedRealtime). */
    public static final java.util.Map<String, Long> portalHostUse = new java.util.concurrent.ConcurrentHashMap<>();

    /** A Stalker/MAG portal address (its API lives under /stalker_portal/ or /c/). */
    public static boolean isPortalHost(String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ROOT);
        return lower.contains("/stalker_portal") || lower.contains("/portal.php") || lower.endsWith("/c") || lower.contains("/c/");
    }

    /** Records that host is used now. */
    public static void markHost(String host) {
        if (host != null) {
            portalHostUse.put(host, SystemClock.elapsedRealtime());
        }
    }

    /** The live portal session (endpoint, token) for host and mac, null when none. */
    private String[] portalSessionFor(String host, String mac) {
        String suffix = "|" + (mac == null ? "" : mac.toUpperCase(Locale.US));
        for (java.util.Map.Entry<String, String[]> entry : portalSessions.entrySet()) {
            String[] session = entry.getValue();
            if (session != null && session.length > 1 && entry.getKey().endsWith(suffix) && (host.equals(session[0]) || entry.getKey().equals(host + suffix))) {
                return session;
            }
        }
        return null;
    }

    /** Whether host and mac are the active list's account with a live session; its token goes to activeToken. */
    public final boolean isActiveAccount(String host, String mac) {
        JSONObject source = activeSource();
        if (source == null || !"mac".equals(source.optString("type", "")) || mac == null || !mac.equalsIgnoreCase(source.optString("mac_address", ""))) {
            return false;
        }
        String[] session = portalSessionFor(host, mac);
        if (session == null) {
            return false;
        }
        activeToken = session[1];
        return true;
    }

    public final boolean hasSavedToken(String host, String mac) {
        String[] session = portalSessionFor(host, mac);
        return session != null && session[1] != null && !session[1].isEmpty();
    }

    public final String getSavedToken(String host, String mac) {
        String[] session = portalSessionFor(host, mac);
        return session == null ? null : session[1];
    }

    /** One page of a portal category: the ordered list call for category value of type tag. */
    private java.util.Map fetchCategoryMap(String host, String mac, String token, String tag, String value, int page) throws Exception {
        ensureActive();
        String upper = mac == null ? "" : mac.toUpperCase(Locale.US);
        Object answer = portalCall(host, host + "|" + upper, upper, token == null ? "" : token, app.portal.PortalAuth.mapOf("type", tag, "action", "get_ordered_list", "category", value, "genre", value, "p", String.valueOf(page), "JsHttpRequest", "1-xml"), 30000);
        return answer instanceof java.util.Map ? (java.util.Map) answer : new java.util.HashMap();
    }

    private ArrayList categoryRows(java.util.Map page, String host, String mac, String tag) {
        ArrayList result = new ArrayList();
        Object data = page.get("data");
        if (data instanceof java.util.List) {
            for (Object row : (java.util.List) data) {
                if (row instanceof java.util.Map) {
                    Channel channel = parseChannel(new JSONObject((java.util.Map) row), host, mac, "", "vod".equals(tag) ? "movie" : tag, null);
                    if (channel != null) {
                        result.add(channel);
                    }
                }
            }
        }
        return result;
    }

    /** Items of page (1-based) of a portal category. */
    public final ArrayList fetchCategoryPage(String host, String mac, String token, String tag, String value, int page) throws Exception {
        return categoryRows(fetchCategoryMap(host, mac, token, tag, value, page), host, mac, tag);
    }

    /**
     * The whole category: firstPage plus pages 2, 3, … until a page comes back empty or shorter
     * than the first (at most 500 pages).
     */
    public final ArrayList fetchCategoryRest(String host, String mac, String token, String tag, String value, ArrayList firstPage) throws Exception {
        ArrayList all = new ArrayList(firstPage);
        int pageSize = firstPage.size();
        for (int page = 2; page <= 500 && pageSize > 0; page++) {
            ArrayList rows = fetchCategoryPage(host, mac, token, tag, value, page);
            all.addAll(rows);
            if (rows.size() < pageSize) {
                break;
            }
        }
        return all;
    }

    /** The settings key marking a category as loaded in full. */
    public final String categoryCacheKey(Channel category) {
        return "vod_category_complete_" + hashFileName(category.url == null ? category.name : category.url);
    }

    /** The cache key of a category's items. */
    public final String categoryKey(Channel category) {
        return "vod_category_" + hashFileName(category.url == null ? category.name : category.url);
    }

    private File categoryCacheFile(String key) {
        return new File(new File(getCacheDir(), "categories"), hashFileName(key) + ".txt");
    }

    /** Stores the items of category (one channel line each); false when it could not be written. */
    public final boolean cacheCategory(Channel category, ArrayList items) {
        File file = categoryCacheFile(categoryKey(category));
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(part), java.nio.charset.StandardCharsets.UTF_8)) {
                for (Object item : items) {
                    writer.write(channelLine((Channel) item));
                    writer.write('\n');
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }

    /** Cached items under key from offset: up to 2000 of them, or all. */
    public final ArrayList loadCachedItems(String key, int offset, boolean all) {
        ArrayList result = new ArrayList();
        File file = categoryCacheFile(key);
        if (!file.isFile()) {
            return result;
        }
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null && (all || result.size() < 2000)) {
                if (index++ < offset || line.isEmpty()) {
                    continue;
                }
                Channel channel = parseChannel(line);
                if (channel != null) {
                    result.add(channel);
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return result;
    }

    /** While the rest of a category loads: its title line says so (posted to the UI thread). */
    public final void prepareCategoryView(Channel category, android.widget.FrameLayout frame, TextView title, LinearLayout container, int requestId, String label) {
        handler.post(() -> {
            if (title.isAttachedToWindow() && !isDestroyed()) {
                title.setText(category.name + "   •   Učitavam ostatak kategorije…");
            }
        });
    }

    // -- logos --

    /** Logo cache of the lists (the shared bitmap cache). */
    public final android.util.LruCache<String, android.graphics.Bitmap> logoCache = bitmapCache;
    /** Channel key to logo URL of the logos on disk; guarded by logoCacheLock. */
    private final java.util.LinkedHashMap<String, String> logoUrls = new java.util.LinkedHashMap<>();

    private File sharedLogoDir() {
        return new File(getFilesDir(), "shared_logos_v4109");
    }

    /** Shared storage (the logo directory) exists and is writable. */
    public final boolean isSharedStorageReady() {
        File dir = sharedLogoDir();
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** The logo file of key in shared storage. */
    public final File getSharedLogoFile(String key) {
        File dir = sharedLogoDir();
        dir.mkdirs();
        return new File(dir, hashFileName(key) + ".img");
    }

    /** Channel key to logo URL of the known logos (callers hold logoCacheLock). */
    public final java.util.Map<String, String> getLogoUrls() {
        return logoUrls;
    }

    /** The logo file of channel, null when it has no logo. */
    public final File getLogoFile(Channel channel) {
        if (channel == null || channel.logo == null || !channel.logo.startsWith("http")) {
            return null;
        }
        String key = channelKey(channel);
        synchronized (logoCacheLock) {
            logoUrls.put(key, channel.logo);
        }
        return getSharedLogoFile(key);
    }

    /** Downloads channel's logo into its file (at most 2 MB; a failed download leaves no file). */
    public final void downloadLogo(Channel channel) {
        File file = getLogoFile(channel);
        if (file == null) {
            return;
        }
        File part = new File(file.getPath() + ".part");
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(channel.logo).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            try (java.io.InputStream in = connection.getInputStream(); java.io.OutputStream out = new java.io.FileOutputStream(part)) {
                if (connection.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    total += read;
                    if (total > 2L * 1024 * 1024) {
                        throw new java.io.IOException("Logo too large");
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (Exception e) {
            part.delete();
        }
    }

    // -- description translation (app.tasks.DispatchTask kinds 10, 11) --

    public final java.util.Map<String, String> translations = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.LinkedHashMap<String, Long> translationRetryAt = new java.util.LinkedHashMap<>();
    public final java.util.HashMap<String, ArrayList> pendingTranslationViews = new java.util.HashMap<>();

    /** The language texts are translated into: the app's language. */
    public final String targetLanguage() {
        return app.ui.LanguageUtils.localeCode(app.ui.LanguageUtils.savedLanguage(this));
    }

    /** Whether view still shows source for language (its binding tag: key, language, state, original text). */
    public final boolean isBoundTo(TextView view, String source, String language) {
        Object tag = view.getTag();
        if (!(tag instanceof String[])) {
            return false;
        }
        String[] binding = (String[]) tag;
        return binding.length >= 2 && source.equals(binding[0]) && language.equals(binding[1]);
    }

    /** Records the translation state of view; a failed one shows the original text again. */
    public final void setTranslationState(TextView view, String state) {
        Object tag = view.getTag();
        if (tag instanceof String[] && ((String[]) tag).length >= 4) {
            String[] binding = (String[]) tag;
            binding[2] = state;
            if ("failed".equals(state)) {
                view.setText(binding[3]);
            }
        }
    }

    // -- start-up and background jobs (BackgroundTask2) --

    /** Posted once after start-up is reported: the window-wide focus listener goes in. */
    public final Runnable startupRunnable = new app.ui.BackgroundTask2(this, 12);
    /** Device and app line for support and the device information screen (buildDeviceInfo). */
    public String deviceInfo = "";

    /**
     * Start-up work that waits until the first screen is up: licence state, shared metadata,
     * storage migration, and the watch timer, smart loader and storage ticks.
     */
    public static void runDeferredStartup(MainActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.applyLicenseState();
        app.executor.ExecutorHolder.executor.execute(new app.ui.BackgroundTask2(activity, 7));
        activity.handler.post(new app.ui.BackgroundTask2(activity, 11));
        activity.watchTimeHandler.removeCallbacksAndMessages(null);
        activity.watchTimeHandler.postDelayed(new app.ui.StateTicker(activity, 1), 1000L);
        if (!activity.smartLoaderActive) {
            activity.smartLoaderActive = true;
            activity.smartLoaderHandler.postDelayed(new app.ui.StateTicker(activity, 3), 1000L);
        }
        activity.storageTickHandler.removeCallbacksAndMessages(null);
        activity.storageTickHandler.postDelayed(new app.ui.StateTicker(activity, 7), 60000L);
    }

    /** Builds deviceInfo: app version, device, Android version, memory class and TV mode. */
    public final void buildDeviceInfo() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager == null ? 0 : manager.getMemoryClass();
        deviceInfo = getPackageName() + " " + version + " • " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " • Android " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ") • " + memoryClass + " MB" + (isTvMode() ? " • TV" : "") + (lowRamDevice ? " • low RAM" : "");
    }

    /** An app update that waited for the UI (downloaded while playing) is offered now. */
    public final void applyPendingUiUpdate() {
        if (hasPendingUpdate()) {
            resumePendingUpdate();
        }
    }

    /** Stops the voice assistant's speech; with release the speech engine is shut down too. */
    public final void stopVoiceAssistant(boolean release) {
        android.speech.tts.TextToSpeech engine = tts;
        if (engine == null) {
            return;
        }
        engine.stop();
        if (release) {
            engine.shutdown();
            tts = null;
        }
    }

    /** The voice settings changed: a settings screen shows them again. */
    public final void refreshVoiceSettings() {
        if (currentScreen != null && currentScreen.startsWith("settings")) {
            refreshCurrentScreen();
        }
    }

    /** Housekeeping at low priority: logo and cache trimming, and a pending metadata save. */
    public final void runLowPriorityTask() {
        BackupManager.trimDirectory(sharedLogoDir(), 64L * 1024 * 1024);
        BackupManager.trimDirectory(new File(getCacheDir(), "categories"), 128L * 1024 * 1024);
        if (metadataSaveRequested.get()) {
            scheduleMetadataSave();
        }
    }

    /** Before a catalogue load of the active list: throws when the load may not run. */
    public final void prepareCatalogue() throws Exception {
        checkCatalogueLoad();
        catalogueActive = true;
    }

    /** Loads the active list's catalogue on this thread and publishes it with its status. */
    public final void loadCatalogue() throws Exception {
        JSONObject source = activeSource();
        if (source == null) {
            catalogueActive = false;
            return;
        }
        String id = source.optString("id", "");
        catalogLoading = true;
        catalogueLoading.set(true);
        try {
            setSourceStatus(id, "RUNNING", false, "");
            ArrayList<Channel> loaded = loadSourceChannels(source);
            checkCatalogueLoad();
            if (loaded.isEmpty()) {
                setSourceStatus(id, "EMPTY", true, "");
            } else {
                publishChannels(id, source.optString("type", ""), loaded);
                setSourceStatus(id, "CATALOGUE_OK", true, loaded.size() + " stavki");
            }
        } catch (Exception e) {
            setSourceStatus(id, classifyLoadError(e), true, describeError(e));
            throw e;
        } finally {
            catalogLoading = false;
            catalogueLoading.set(false);
            catalogueActive = false;
        }
    }

    /** The active list is reloaded when its last load is older than 12 hours. */
    public final void runScheduledRefresh() {
        JSONObject source = activeSource();
        if (source == null) {
            return;
        }
        String key = "scheduled_refresh_" + source.optString("id", "");
        long last = prefs.getLong(key, 0L);
        long now = System.currentTimeMillis();
        if (last > 0L && last <= now && now - last < 43200000L) {
            return;
        }
        prefs.edit().putLong(key, now).apply();
        loadSourceInBackground(source);
    }

    /** The EPG (XMLTV) address of the active list: Xtream's xmltv.php, an M3U list's own EPG URL, else "". */
    public final String getEpgSourceUrl() {
        JSONObject source = activeSource();
        if (source == null) {
            return "";
        }
        String type = source.optString("type", "");
        if ("xtream".equals(type)) {
            try {
                return serverBaseUrl(source.optString("xt_server", "")) + "/xmltv.php?username=" + java.net.URLEncoder.encode(source.optString("xt_user", ""), "UTF-8") + "&password=" + java.net.URLEncoder.encode(source.optString("xt_pass", ""), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return "";
            }
        }
        if ("m3u".equals(type)) {
            return source.optString("epg_url", "");
        }
        return "";
    }

    /** The channels that can have EPG: live, shown, with an EPG id or a name. */
    public static ArrayList collectEpgChannels(ArrayList list) {
        ArrayList result = new ArrayList();
        if (list == null) {
            return result;
        }
        for (Object item : snapshot(list)) {
            Channel channel = (Channel) item;
            if (!channel.hidden && (channel.type == null || "live".equals(channel.type)) && (channel.epgId != null && !channel.epgId.isEmpty() || channel.name != null && !channel.name.isEmpty())) {
                result.add(channel);
            }
        }
        return result;
    }

    // -- shared metadata --

    /** Saves the shared metadata file soon; one writer runs at a time and picks up later requests. */
    public final void scheduleMetadataSave() {
        metadataSaveRequested.set(true);
        if (metadataSaveRunning.compareAndSet(false, true)) {
            app.executor.ExecutorHolder.executor.execute(new app.ui.BackgroundTask2(this, 20));
        }
    }

    /** Loads the shared metadata file into memory (entries set meanwhile win). */
    public final void startMetadataSync() {
        app.executor.ExecutorHolder.executor.execute(new app.ui.BackgroundTask2(this, 26));
    }

    /** Drops shared metadata entries that are not JSON objects and saves the rest. */
    public final void repairSharedMetadata() {
        boolean changed = false;
        synchronized (sharedMetadataLock) {
            ArrayList<String> broken = new ArrayList<>();
            java.util.Iterator<String> keys = sharedMetadata.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.isEmpty() || !(sharedMetadata.opt(key) instanceof JSONObject)) {
                    broken.add(key);
                }
            }
            for (String key : broken) {
                sharedMetadata.remove(key);
                changed = true;
            }
        }
        if (changed) {
            scheduleMetadataSave();
        }
    }

    /** Keeps the working portal API address of a MAC account for every list that uses the account. */
    public final void saveMacPortalApi(String profileId, String portal, String mac, String api) {
        if (portal == null || portal.isEmpty() || mac == null || mac.isEmpty() || api == null || api.isEmpty()) {
            return;
        }
        prefs.edit().putString("mac_working_api_" + hashFileName(normalizeServer(portal) + "|" + mac.toUpperCase(Locale.US)), api).apply();
    }

    /** The metadata entries (key, JSON object) of a list's own, older metadata file. */
    public final ArrayList loadProfileMetadata(String profileId) {
        ArrayList result = new ArrayList();
        File file = new File(getFilesDir(), "metadata_" + hashFileName(profileId) + ".json");
        if (!file.isFile() || file.length() > 12000000L) {
            return result;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject object = new JSONObject(new String(bytes, 0, read, java.nio.charset.StandardCharsets.UTF_8));
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = object.optJSONObject(key);
                if (value != null) {
                    result.add(new Object[]{key, value});
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /** Adds entries (from loadProfileMetadata) that the shared metadata lacks, then saves. */
    public final void mergeSharedMetadata(ArrayList entries) {
        boolean changed = false;
        synchronized (sharedMetadataLock) {
            for (Object entry : entries) {
                Object[] pair = (Object[]) entry;
                String key = (String) pair[0];
                if (!sharedMetadata.has(key)) {
                    try {
                        sharedMetadata.put(key, pair[1]);
                        changed = true;
                    } catch (org.json.JSONException ignored) {
                    }
                }
            }
        }
        if (changed) {
            scheduleMetadataSave();
        }
    }

    /** After the storage migration: logos are read again from shared storage and the live list redrawn. */
    public final void finishStorageMigration() {
        handler.post(() -> {
            bitmapCache.evictAll();
            ListView listView = channelListView;
            if (listView != null && listView.getAdapter() instanceof android.widget.BaseAdapter) {
                ((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }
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

    /**
     * A new player built as LocalMediaActivity builds its own (the MPEG audio renderer, extractors
     * re-typing MPEG audio and the throttled load control, time-based on the live rebuffer level),
     * reading streams through streamDataSource and gating live MPEG-TS items, with this
     * activity's listeners attached and its bandwidth samples going to automatic quality.
     */
    public final U.G_2 createPlayer() {
        app.audio.mpeg.CustomRenderersFactory renderers = new app.audio.mpeg.CustomRenderersFactory(this);
        renderers.fallbackEnabled = true;
        player.PlayerBuilder builder = new player.PlayerBuilder(this, renderers);
        boolean lowMemory = Runtime.getRuntime().maxMemory() <= 192 * 1024 * 1024L;
        app.audio.mpeg.ThrottledLoadControl loadControl = new app.audio.mpeg.ThrottledLoadControl(bufferPolicy, true, lowMemory, liveBufferTargetSeconds * 1000);
        builder.setLoadControl(loadControl);
        builder.setMediaSourceFactory(new app.ui.CachingDataSourceFactory(new k0.q_2((g_2) this::streamDataSource, new app.ui.MediaSourceAdapter(new extractor.MediaExtractor())), gatedSources));
        session.SessionState bandwidthMeter = (session.SessionState) new app.player.ContextServiceProvider(this, 4).get();
        builder.setBandwidthMeter(bandwidthMeter);
        // The track selection that the quality setting and the audio / subtitle choices act on.
        trackSelector = new n0.p_2(this);
        builder.setTrackSelector(trackSelector);
        U.G_2 created = new U.G_2(builder);
        speedGeneration++;
        created.setVideoFrameMetadataListener(new app.ui.FrameRateMeter(this, new app.ui.PlaybackSnapshot(), created));
        applyVideoQuality(created);
        bandwidthMeter.addEventListener(handler, new app.player.events.DispatchAdapter(0, this, new androidx.media3.exoplayer.ExoPlayer[] {created}));
        loadControls.put(created, loadControl);
        created.addListener(new app.ui.PlayerListener(this, created));
        created.addListener(new app.ui.PlayerEventListener2(this, created));
        created.listeners.add(new app.ui.StreamErrorListener(this, created, gatedSources));
        return created;
    }

    /** Gated live MPEG-TS sources of the player, by media id (CachingDataSourceFactory, StreamErrorListener). */
    public final java.util.Map<String, Object> gatedSources = java.util.Collections.synchronizedMap(new java.util.HashMap<>());

    /** HTTP with the app's user agent and stream headers. */
    public final datasource.HttpDataSourceFactory streamHttpFactory() {
        datasource.HttpDataSourceFactory factory = new datasource.HttpDataSourceFactory();
        factory.userAgent = userAgent();
        factory.allowCrossProtocolRedirects = true;
        factory.setDefaultRequestProperties(buildRequestHeaders());
        return factory;
    }

    /**
     * A data source for the stream now playing: a film or episode through its VodSession, an HLS
     * stream through the playlist renewer, a live MPEG-TS stream through the reconnecting source.
     */
    public final h_2 streamDataSource() {
        app.audio.mpeg.VodSession session = vodSession;
        if (session != null) {
            return new app.player.events.DispatchAdapter(0, this, session).D();
        }
        app.datasource.Request request = streamHttpFactory().createRequest();
        request.context = this;
        h_2 source = request;
        app.audio.mpeg.PlaylistRenewer renewer = playlistRenewer;
        if (renewer != null) {
            source = new app.audio.mpeg.RenewingDataSource((app.datasource.Result) source, renewer);
        }
        app.audio.mpeg.SessionFlags flags = sessionFlags;
        if (flags != null) {
            source = new app.audio.mpeg.TsResilientDataSource(source, flags, new diagnostics.DiagnosticsLogger(0));
        }
        return source;
    }

    /**
     * The media item of a stream URL. A live MPEG-TS stream gets a gg-live id and its MIME type,
     * so the player gates it; the stream's VOD session, playlist renewer or reconnect flags are
     * made here for streamDataSource.
     */
    public final media.LoadResult buildMediaItem(String url) {
        String trimmed = url == null ? "" : url.trim();
        android.net.Uri uri = android.net.Uri.parse(trimmed);
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase(Locale.ROOT);
        boolean hls = name.endsWith(".m3u8") || name.endsWith(".m3u");
        boolean liveTs = !hls && isLivePlayback() && (name.endsWith(".ts") || !name.contains("."));
        vodSession = isVodPlaying() ? new app.audio.mpeg.VodSession(trimmed, buildRequestHeaders(), new app.player.RenewalContext(this, playRequestId, currentChannel)) : null;
        playlistRenewer = hls ? new app.audio.mpeg.PlaylistRenewer(trimmed, streamHttpFactory(), new diagnostics.DiagnosticsLogger(0)) : null;
        sessionFlags = liveTs ? new app.audio.mpeg.SessionFlags() : null;
        return new L.D_2(liveTs ? "gg-live-" + playbackSession : "", null,
                new L.y_2(uri, liveTs ? "video/mp2t" : hls ? "application/x-mpegURL" : null, null, null, null, null, -9223372036854775807L),
                null, null, null);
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
        streamKey = url;
        if (isLivePlayback()) {
            if (networkRetrySession == liveChannelSession && recoverySession == liveChannelSession) {
                // A restart of the recovery goes on with the network retry's count and deadline.
                networkRetrySession = playbackSession;
            }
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
        return "resume_" + hashFileName(channel == null || channel.url == null ? "" : channel.url);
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
        // external_player_mode holds the settings' choice (an int); a package name only as text.
        Object mode = prefs.prefs.getAll().get("external_player_mode");
        String pkg = mode instanceof String ? prefs.getString("external_player_mode", "") : "";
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
        prefs.edit().putString("last_live_channel", lastChannelKey)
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
        handler.removeCallbacks(hideControlsTask);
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
     * Plays channel's archive from startMs using its M3U catch-up template, filled as the TV
     * UNAZAD screen fills it; without a template the channel has no archive.
     */
    public final void openCatchup(Channel channel, long startMs) {
        String template = channel.catchupTemplate;
        if ((template == null || template.isEmpty()) && supportsArchive(channel)) {
            // Xtream and portal archives are played from the channel's TV UNAZAD screen, opened
            // (as with the RED key) over the screen under the full-screen player.
            if (isFullscreen) {
                exitFullscreen();
            }
            openCatchupScreen(channel);
            return;
        }
        if (template == null || template.isEmpty()) {
            showToast("TV UNAZAD: kanal nema arhivu");
            return;
        }
        app.ui.ArchiveRange range = new app.ui.ArchiveRange();
        range.start = startMs;
        String url = app.ui.BackgroundTask.templateUrl(template, range, Math.max(60L, (System.currentTimeMillis() - startMs) / 1000L));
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
                this::openRadio, this::openMaintenance, () -> new app.ui.MenuClickListener2(this, "A\u017euriranje", 1).onClick(null)};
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
        currentLiveChannels = channels;
        currentLiveSource = source;
        currentScreen = "source_groups:" + source;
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
            last = prefs.getString("last_live_channel", "");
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

    /** YouTube search results of query as rows (app.ui.Category: title and type), new video ids only, at most limit. */
    public final void searchYoutube(String query, String type, int limit, java.util.List rows,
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
                app.ui.Category row = new app.ui.Category();
                row.type = type;
                row.title = decodeHtml(m.group(2).replace("\\u0026", "&").replace("\\\"", "\""));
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
            if (requestId == vodRequestId && key.equals(String.valueOf(info.getTag())) && info.isAttachedToWindow()) {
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
                // The portal record that StreamResolveTask asks create_link with.
                String record = endpoint + "\n" + mac + "\n" + token + "\n" + items.get(i).url + "\n" + type;
                items.get(i).url = "stalker://" + android.util.Base64.encodeToString(record.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
                items.get(i).payload = items.get(i).url;
                // The active source's tile asked: its favourites and lists keep the rows under it.
                items.get(i).sourceId = getActiveSourceId();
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
     * The rows of a category saved by saveCategoryItems, from offset on; without all, the page of
     * listMediaFiles (200 rows with page buttons when the category has more).
     */
    public final ArrayList readCategoryItems(String categoryId, int offset, boolean all) {
        ArrayList<Channel> items = new ArrayList<>();
        File file = new File(new File(getFilesDir(), "vod_categories"), hashFileName(categoryId) + ".txt");
        if (!all) {
            return listMediaFiles(file, offset, false);
        }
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
    // -- player listener: subtitles and live translation --

    /** A touched-only string table of the player listener. */
    public static final String[] PRESET_KEYS = new String[0];
    /** True while embedded cues are not to be shown (outside live playback). */
    public boolean cuesSuppressed;
    /** True while subtitles come from an external file rather than from the stream. */
    public boolean customSubtitles;
    /** True once the subtitle line was cleared and nothing new has been shown since. */
    public boolean subtitleCleared = true;
    /** Live-translation cache: target language + "|" + text to its translation (guarded by itself). */
    public final java.util.Map<String, String> translationCache = new java.util.HashMap<>();
    /** Newest live subtitle line waiting for the translation worker. */
    public volatile String pendingTranslation = "";
    public volatile boolean translationRunning;
    public volatile int translationGeneration;
    /** Cues of the current item, replaced whole on each onCues; cueGeneration moves on every reset. */
    public java.util.List activeCues = java.util.Collections.emptyList();
    public int cueGeneration;
    public int subtitleSeekCount;
    public String lastSubtitleText = "";
    public String lastTranslatedText = "";
    public long lastCueTime;
    /** The subtitle line drawn over the player (made on first use). */
    private TextView subtitleTextView;

    /** Live playback: a live channel (not a movie, series or episode) is the current one. */
    public final boolean isLive() {
        return isLivePlayback();
    }

    /** The stream's own cues for non-live playback, shown as one subtitle line. */
    public final void renderCues(text.CueGroup group, app.player.Player source) {
        if (source != player) {
            return;
        }
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        java.util.List cues = group == null || group.cues == null ? java.util.Collections.emptyList() : group.cues;
        for (Object item : cues) {
            text.Cue cue = (text.Cue) item;
            if (cue != null && cue.text != null && !cue.text.toString().trim().isEmpty()) {
                lines.add(cue.text.toString().trim());
            }
        }
        activeCues = cues;
        lastCueTime = SystemClock.elapsedRealtime();
        showSubtitleText(android.text.TextUtils.join("\n", lines));
    }

    /** Shows text on the subtitle line over the player; an empty text hides the line. */
    public final void showSubtitleText(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showSubtitleText(text));
            return;
        }
        String value = text == null ? "" : text.trim();
        lastSubtitleText = value;
        subtitleCleared = value.isEmpty();
        if (subtitleTextView == null || subtitleTextView.getParent() != playerContainer) {
            if (!(playerContainer instanceof android.widget.FrameLayout)) {
                return;
            }
            subtitleTextView = makeText(22, "");
            subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            subtitleTextView.setTextColor(Color.WHITE);
            subtitleTextView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
            subtitleTextView.setPadding(dp(24), 0, dp(24), dp(28));
            ((android.widget.FrameLayout) playerContainer).addView(subtitleTextView, new android.widget.FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        subtitleTextView.setText(value);
        subtitleTextView.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
        translateSubtitle(value);
    }

    /** Clears the subtitle state after a seek: the next cues start a fresh line. */
    public final void resetSubtitleState() {
        pendingTranslation = "";
        translationGeneration++;
        showSubtitleText("");
    }

    /** Target language of live translation (the key prefix of translationCache). */
    public final String translationLanguage() {
        return targetLanguage();
    }

    /** One live subtitle line in the given language; the text itself when nothing came back. */
    public final String translate(String text, String language) throws Exception {
        String translated = translateFallback(text, "auto", language);
        return translated == null || translated.trim().isEmpty() ? text : translated;
    }

    // -- player listener: item, epochs and first frame --

    public int itemRetryCount;
    public Object itemState;
    public boolean itemLoaded;
    public boolean itemBuffered;
    /** Live session counters: every new stream load moves playbackEpoch (and loadEpoch with it). */
    public int playbackEpoch;
    public int loadEpoch;
    public int renderedEpoch = -1;
    public int retryEpoch = -1;
    public int switchEpoch = -1;
    public int stallEpoch = -1;
    public int superModeEpoch = -1;
    public int trackSelectionEpoch = -1;
    public int verifiedEpoch = -1;
    public int lastPlayedEpoch = -1;
    /** Rebuffer level of the live session (state 0, 5 or 15 s extra) and its counter. */
    public final app.audio.mpeg.IndexState bufferPolicy = new app.audio.mpeg.IndexState();
    /** Extra live buffer the next player is built with, seconds (applyBufferPolicy). */
    public int liveBufferTargetSeconds;
    /** The stream now opened (its URL) and the provider stream it came from, if any. */
    public String streamKey = "";
    public app.ui.ProviderState resolvedStream;
    /** Streams that failed for good, by failureKey; oldest first. */
    public final java.util.Map<String, Boolean> failedStreams = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Logo shown over the player while a live stream loads. */
    public final com.google.android.gms.internal.ads.wf channelLogo = new com.google.android.gms.internal.ads.wf(handler, 1200L);
    public boolean superModeForced;
    public int headerMode;
    /** Device profile per probed stream source. */
    public final java.util.Map<Object, app.ui.PortalAccount> deviceBySource = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, app.ui.ChannelProbe> probes = new java.util.concurrent.ConcurrentHashMap<>();
    public String verifiedDeviceId = "";
    public String verifiedPlaylist = "";
    /** Track choice made for trackSelectionStream in trackSelectionEpoch, kept per channel. */
    public String trackSelection = "";
    public String trackSelectionStream = "";
    public final java.util.Map<String, String> savedTrackSelections = new java.util.concurrent.ConcurrentHashMap<>();
    public boolean firstFrameRendered;
    public boolean lastPlayFailed;
    public boolean awaitingFirstFrame;
    public boolean pendingDelayedAction;
    public String lastPlayedStream = "";
    public int stallCount;
    public int playStartCount;
    public app.ui.RetryTask retryTask;
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    public final Handler overlayHandler = new Handler(Looper.getMainLooper());
    /** The channel overlay over the player, hidden after the first frame. */
    public View overlayView;
    public long playRequestedAt;
    public long zapStartedAt;
    public long vodRequestedAt;
    public long vodFirstFrameAt;
    public long resumeTimestamp;
    public String videoQuality = "";
    public final java.util.Map<String, String> qualityByChannel = new java.util.concurrent.ConcurrentHashMap<>();
    /** Streams that rendered a first frame, newest last (noteStream). */
    private static final java.util.LinkedHashSet<String> recentStreams = new java.util.LinkedHashSet<>();

    /** Applies the live rebuffer level: the next player keeps that much more buffer; reset clears it. */
    public static void applyBufferPolicy(MainActivity activity, boolean reset) {
        app.audio.mpeg.IndexState policy = activity.bufferPolicy;
        synchronized (policy) {
            if (reset) {
                policy.state = 0;
                policy.counter = 0;
            }
            activity.liveBufferTargetSeconds = Math.max(0, activity.getBufferSeconds()) + policy.state;
        }
    }

    /** The player's state into playerState, then the player screen follows it. */
    public final void updatePlayerUi() {
        playerState = player == null ? 1 : player.getPlaybackState();
        refreshPlayerState();
    }

    /** Ends the loading state of the player screen. */
    public final void hideLoading() {
        setBuffering(false);
    }

    /** Keeps failedStreams at most 63 entries before a new one goes in, dropping the oldest. */
    public final void trimFailedStreams() {
        synchronized (failedStreams) {
            java.util.Iterator<String> it = failedStreams.keySet().iterator();
            while (failedStreams.size() >= 64 && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /** Key of a failed stream within one session: epoch, playlist, stream and variant. */
    public static String failureKey(int epoch, String playlistKey, String streamKey, String variantKey) {
        return epoch + "|" + playlistKey + "|" + streamKey + "|" + variantKey;
    }

    /** Key of the active playlist (its id hashed), "" with none. */
    public final String playlistKey() {
        String id = getActiveSourceId();
        return id.isEmpty() ? "" : hashFileName(id);
    }

    /** A short suffix for preference keys derived from a longer key. */
    public static String keySuffix(String key) {
        String hash = hashFileName(key == null ? "" : key);
        return hash.length() > 16 ? hash.substring(0, 16) : hash;
    }

    /** The account of the active source: {server, user} (portal and MAC for mac sources), null with none. */
    public final String[] accountParts() {
        JSONObject source = activeSource();
        if (source == null) {
            return null;
        }
        String type = source.optString("type", "");
        if ("mac".equals(type)) {
            return new String[]{portalBaseUrl(source), source.optString("mac_address", "").toUpperCase(Locale.US)};
        }
        if ("xtream".equals(type)) {
            return new String[]{normalizeServer(source.optString("xt_server", "")), source.optString("xt_user", "")};
        }
        return new String[]{source.optString("m3u_url", ""), source.optString("id", "")};
    }

    /** Short id of the active source's server, "" with none. */
    public final String portalKey() {
        String[] parts = accountParts();
        return parts == null ? "" : keySuffix(parts[0]);
    }

    /** A preference key scoped to one account (server and user). */
    public static String scopedKey(String server, String user, String key) {
        return "acct_" + keySuffix(server + "|" + user) + "_" + key;
    }

    /** Where the playback tier ("super") of a portal is kept for one account. */
    public static String playbackTierKey(String server, String user, String portal) {
        return scopedKey(server, user, "playback-tier-" + portal);
    }

    /** The probe of the stream now playing: its source (stream, URL, variant, direct) and device. */
    public final app.ui.ChannelProbe currentProbe() {
        String key = streamKey;
        Channel channel = currentChannel;
        if (key == null || key.isEmpty() || channel == null) {
            return null;
        }
        app.ui.ChannelProbe probe = probes.get(key);
        if (probe == null) {
            if (probes.size() > 64) {
                probes.clear();
            }
            probe = new app.ui.ChannelProbe(new app.ui.ChannelProbe.Source(key, activeUrl.isEmpty() ? key : activeUrl, -1, channel.directPlay || channel.playDirectly));
            app.ui.PortalAccount device = activeDevice();
            if (device != null) {
                deviceBySource.put(probe.source, device);
            }
            probes.put(key, probe);
        }
        return probe;
    }

    /** The device profile of the active mac source (its MAG serial, else its MAC), null otherwise. */
    public final app.ui.PortalAccount activeDevice() {
        JSONObject source = activeSource();
        if (source == null || !"mac".equals(source.optString("type", ""))) {
            return null;
        }
        String id = source.optString("mag_serial", "");
        if (id.isEmpty()) {
            id = source.optString("mac_address", "");
        }
        return id.isEmpty() ? null : new app.ui.PortalAccount(id);
    }

    /** User agent of stream requests that set none. */
    public final String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null || agent.isEmpty() ? "Mozilla/5.0 (Linux; Android TV)" : agent;
    }

    /** Key of the saved track choice: the channel now playing. */
    public final String trackSelectionKey() {
        String key = channelKey(currentChannel);
        return key == null ? "" : key;
    }

    /** Records a stream that rendered a first frame (the newest 32 are kept). */
    public static void noteStream(String stream) {
        if (stream == null || stream.isEmpty()) {
            return;
        }
        synchronized (recentStreams) {
            recentStreams.remove(stream);
            recentStreams.add(stream);
            java.util.Iterator<String> it = recentStreams.iterator();
            while (recentStreams.size() > 32 && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /** After a live first frame: the reconnect watchdog is no longer needed and the overlay goes. */
    public final void afterFirstFrame() {
        cancelTimers();
        reconnectAttempts = 0;
        failedRequestId = -1;
        retryPending = false;
        pendingUrl = "";
    }

    /** Label of a track for the info line, e.g. "1920x1080 • 4500 kbps • avc1". */
    public static String describeTrack(app.format.TrackFormat format) {
        if (format == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (format.width > 0 && format.height > 0) {
            text.append(format.width).append('x').append(format.height);
        }
        if (format.bitrate > 0) {
            text.append(text.length() > 0 ? " • " : "").append(format.bitrate / 1000).append(" kbps");
        }
        if (format.codecs != null && !format.codecs.isEmpty()) {
            text.append(text.length() > 0 ? " • " : "").append(format.codecs);
        }
        if (format.language != null && !format.language.isEmpty()) {
            text.append(text.length() > 0 ? " • " : "").append(format.language);
        }
        return text.toString();
    }

    /** Quality name of a video track by its height ("4K", "1080p", …), "" when unknown. */
    public static String qualityLabel(MainActivity activity, app.format.TrackFormat format) {
        if (format == null || format.height <= 0) {
            return "";
        }
        int height = Math.min(format.height, format.width > 0 ? Math.max(format.width * 9 / 16, format.height) : format.height);
        if (height >= 2000) {
            return "4K";
        }
        if (height >= 1400) {
            return "1440p";
        }
        if (height >= 1000) {
            return "1080p";
        }
        if (height >= 700) {
            return "720p";
        }
        if (height >= 560) {
            return "576p";
        }
        return height >= 460 ? "480p" : height + "p";
    }

    // -- live start, switch and reconnect (MainActivityTask2) --

    /** Id of the current play request; tasks holding an older one drop themselves. */
    public int playbackToken;
    public int failedRequestId = -1;
    public int reconnectAttempts;
    public boolean recoveryDisabled;
    public boolean retryPending;
    public boolean playerReady;
    public boolean reconnecting;
    /** Last playback state of the player (1 idle, 2 buffering, 3 ready, 4 ended). */
    public int playerState = 1;
    public Runnable reconnectTask;
    public Runnable startRunnable;
    /** The URL last opened per channel (channelId). */
    public final java.util.Map<String, String> channelUrls = new java.util.concurrent.ConcurrentHashMap<>();
    public String activeUrl = "";
    public String pendingUrl = "";

    /** Live playback of the current channel may go on. */
    public final boolean isLiveActive() {
        return !uiClosing && currentChannel != null && isLive();
    }

    /** The player is playing. */
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Stops the pending start, the reconnect watchdog and a pending retry. */
    public final void cancelTimers() {
        if (reconnectTask != null) {
            handler.removeCallbacks(reconnectTask);
            reconnectTask = null;
        }
        if (startRunnable != null) {
            handler.removeCallbacks(startRunnable);
            startRunnable = null;
        }
        if (retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
    }

    /** Id of a channel for channelUrls. */
    public static String channelId(Channel channel) {
        if (channel == null) {
            return "";
        }
        String key = identityOf(channel);
        return key == null ? "" : key;
    }

    /** Stops the current stream; true when something was playing or loading. */
    public final boolean stopPlayer() {
        if (player == null) {
            return false;
        }
        boolean active = player.isPlaying() || player.getPlaybackState() == app.player.Player.STATE_BUFFERING || player.getPlaybackState() == app.player.Player.STATE_READY;
        player.stop();
        player.clearMediaItems();
        activeUrl = "";
        return active;
    }

    /** Before switching channels: timers stop, the old stream pauses and a new session starts. */
    public final void prepareSwitch() {
        cancelTimers();
        zapStartedAt = SystemClock.elapsedRealtime();
        switchEpoch = playbackEpoch + 1;
        reconnectAttempts = 0;
        failedRequestId = -1;
        if (player != null) {
            player.pause();
        }
    }

    /** Opens a live channel's stream for request requestId: a new session, started on the next loop. */
    public final void openChannel(String url, Channel channel, int requestId) {
        cancelTimers();
        channelUrls.put(channelId(channel), url);
        activeUrl = url;
        pendingUrl = url;
        streamKey = url;
        loadEpoch = ++playbackEpoch;
        playRequestedAt = SystemClock.elapsedRealtime();
        awaitingFirstFrame = true;
        firstFrameRendered = false;
        playerReady = false;
        startRunnable = new app.ui.MainActivityTask2(this, channel, requestId, url, 2);
        handler.post(startRunnable);
    }

    /** Starts the stream of an opened channel: the player is made ready and the stream attached. */
    public final void startChannel(String url, Channel channel, int requestId) throws Exception {
        ensurePlayer();
        if (player == null) {
            throw new IllegalStateException("Player nije spreman");
        }
        playerReady = true;
        new app.ui.MainActivityTask2(this, requestId, channel, url, 5).run();
    }

    /** Puts the stream into the player and arms the watchdog for a missing first frame. */
    public final void attachStream(String url, Channel channel, int requestId) {
        pendingUrl = url;
        activeUrl = url;
        new app.ui.MainActivityTask2(this, requestId, channel, url, 8).run();
        reconnectTask = new app.ui.MainActivityTask2(this, requestId, channel, url, 0);
        handler.postDelayed(reconnectTask, 12000L);
    }

    /** After a failed start: nothing of the request is left running. */
    public final void resetPlayback() {
        cancelTimers();
        stopPlayer();
        pendingUrl = "";
        reconnecting = false;
        retryPending = false;
        awaitingFirstFrame = false;
        hideLoading();
    }

    /**
     * The film or series of a channel confirmed by its title and year (Wikidata): its IMDb id in
     * query, its kind in category; null when not confirmed.
     */
    public final app.ui.SearchQuery resolveOptions(Channel channel) throws Exception {
        String title = channel.title != null && !channel.title.trim().isEmpty() ? channel.title.trim() : (channel.name == null ? "" : channel.name.trim());
        String year = channel.year == null ? "" : channel.year.trim();
        String kind = "series".equals(channel.type) || "episode".equals(channel.type) ? "series" : "movie";
        return app.metadata.wikidata.WikidataUtils.lookupWikidataItem(title, year, kind, subtitleLanguage(), new app.ui.MainActivityCallbacks(this, 2));
    }

    /** The media item of a stream URL. */
    public final media.LoadResult mediaItemFor(String url) {
        return mediaitem.LoadResult.fromUri(android.net.Uri.parse(url));
    }

    /** No first frame after reconnects: seeks back to the live edge once for this request. */
    public final boolean tryRecovery(Channel channel, int requestId, String reason, billing.callback.HttpResponse listener) {
        if (player == null || requestId != playbackToken || channel != currentChannel) {
            return false;
        }
        failedRequestId = requestId;
        reconnecting = true;
        try {
            player.seekToDefaultPosition();
            player.prepare();
            player.play();
        } catch (Throwable e) {
            return false;
        }
        reconnectTask = new app.ui.MainActivityTask2(this, requestId, channel, listener.key, 0);
        handler.postDelayed(reconnectTask, 8000L);
        return true;
    }

    /** Reconnects the stream after a growing pause (1 s per attempt, at most 8 s). */
    public final void scheduleReconnect(Channel channel, int requestId, String reason, billing.callback.HttpResponse listener) {
        reconnecting = true;
        reconnectAttempts++;
        retryPending = true;
        long delay = Math.min(8000L, 1000L * reconnectAttempts);
        handler.postDelayed(new app.ui.MainActivityTask2(this, channel, requestId, listener.key, 1), delay);
        reconnectTask = new app.ui.MainActivityTask2(this, requestId, channel, listener.key, 0);
        handler.postDelayed(reconnectTask, delay + 12000L);
    }

    // -- retries (RetryRunnable) --

    public Channel retryChannel;
    public int requestGeneration;
    public int retryAttempts;
    public int errorCount;
    public long nextRetryTime;

    /** The provider refused the stream (401/403): retrying stops and the user is told. */
    public final void onAccessDenied() {
        cancelTimers();
        retryPending = false;
        reconnecting = false;
        lastPlayFailed = true;
        stopPlayer();
        hideLoading();
        showToast("Pristup kanalu je odbijen (401/403). Provjerite pretplatu ili podatke liste.");
    }

    /** Opens the current stream again from the start. */
    public final void restartPlayback() {
        String url = activeUrl;
        if (url.isEmpty() && retryChannel != null && retryChannel.url != null) {
            url = retryChannel.url;
        }
        if (url.isEmpty() || player == null) {
            return;
        }
        activeUrl = url;
        pendingUrl = url;
        loadEpoch = ++playbackEpoch;
        playRequestedAt = SystemClock.elapsedRealtime();
        awaitingFirstFrame = true;
        player.stop();
        player.setMediaItem(mediaItemFor(url));
        player.prepare();
        player.play();
    }

    // -- video frame rate (FrameRateMeter -> PlaybackSpeedUpdater) --

    /** Raised with every new player; a frame rate measured on an older one is dropped. */
    public int speedGeneration;
    /** Frame rate of the video measured by FrameRateMeter (fps). */
    public float playbackSpeed = 1f;
    /** Refresh rate the display is asked for (0 = no preference). */
    public float effectiveSpeed = 1f;

    /** The display refresh rate that matches a measured frame rate (0 = none when it is unknown). */
    public final float toEffectiveSpeed(float speed) {
        return speed > 0f ? speed : 0f;
    }

    /** The window asks the display for the refresh rate matching the video's frame rate. */
    public static void applyPlaybackSpeed(MainActivity activity, float speed) {
        android.view.WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.preferredRefreshRate = activity.toEffectiveSpeed(speed);
        activity.getWindow().setAttributes(attributes);
    }

    public final void updateSpeedDisplay() {
        updateTrackInfo();
    }

    // -- VOD detail actions (ItemClickListener2) --

    /** The action button last pressed on the detail screen (focus returns to it). */
    public Button lastActionButton;

    /** Before a VOD item plays or opens: a new request whose first frame is timed. */
    public final void prepareForPlayback() {
        cancelTimers();
        vodRequestedAt = SystemClock.elapsedRealtime();
        vodFirstFrameAt = 0;
        retryAttempts = 0;
        reconnecting = false;
    }

    private String watchedKey(Channel item) {
        String key = scopedIdentityOf(item);
        return key == null ? "" : key;
    }

    /** The item was marked as watched. */
    public final boolean isWatched(Channel item) {
        if (item == null) {
            return false;
        }
        java.util.Set<String> watched = prefs.getStringSet("watched_items_v145", java.util.Collections.<String>emptySet());
        return watched != null && watched.contains(watchedKey(item));
    }

    public final void setWatched(Channel item, boolean watched) {
        if (item == null) {
            return;
        }
        java.util.HashSet<String> set = new java.util.HashSet<>(prefs.getStringSet("watched_items_v145", java.util.Collections.<String>emptySet()));
        if (watched) {
            set.add(watchedKey(item));
        } else {
            set.remove(watchedKey(item));
        }
        prefs.edit().putStringSet("watched_items_v145", set).apply();
    }

    /** Saved resume position of an item, ms (0 when none). */
    public final long resumePosition(Channel item) {
        return item == null ? 0L : Math.max(0L, prefs.getLong("resume_" + hashFileName(item.url == null ? "" : item.url), 0L));
    }

    public final void play(Channel item) {
        resumePositionMs = 0L;
        playItem(item);
    }

    /** Plays an item from a position (0 = the start). */
    public final void playFrom(Channel item, long positionMs) {
        resumePositionMs = positionMs;
        playItem(item);
    }

    /** A series: its seasons load in the background (Stalker or Xtream record) and then show. */
    public final void openSeries(Channel series) {
        if (series == null) {
            return;
        }
        selectedSeries = series;
        screenState = "series_loading_seasons_v131";
        LinearLayout screen = buildScreen("SERIJE", false, true);
        contentLayout = content;
        setHeader(series.title != null ? series.title : series.name, "Učitavam sezone…");
        setContentView(screen);
        String url = series.url == null ? "" : series.url;
        backgroundExecutor.execute(new app.ui.SeriesLoadTask(this, series, new ArrayList(), url.startsWith("stalker://") ? 0 : 1));
    }

    // -- VOD categories (ContentTask) --

    public final ThreadLocal<String> loadingCategory = new ThreadLocal<>();
    public final Object contentLock = new Object();
    public volatile int currentRequestId;
    /** Category loads that failed: key to the time (elapsedRealtime) before which they are not retried. */
    public final java.util.Map<String, Long> loadCooldowns = new java.util.concurrent.ConcurrentHashMap<>();
    /** Keys of the loads in flight. */
    public final java.util.Set<String> pendingLoads = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    public int surfaceColor = Color.rgb(18, 18, 22);

    private File contentDir() {
        return new File(getFilesDir(), "vod_cache");
    }

    /** The VOD cache folder exists before a category is fetched into it. */
    public final void prepareStorage() {
        File dir = contentDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("VOD cache unavailable");
        }
    }

    /** One page of a VOD category (as ChannelLoadTask loads the next page). */
    public final ArrayList fetchContent(String genre, String filter, String sortOrder, String sourceName) throws Exception {
        return loadChannels(sourceName, genre, filter, "", sortOrder, currentRequestId);
    }

    /** Stores a fetched category for request requestId; true when a non-empty list was written. */
    public final boolean storeContent(String category, String sourceName, int requestId, ArrayList items) {
        if (requestId != currentRequestId || items == null || items.isEmpty()) {
            return false;
        }
        File file = new File(contentDir(), hashFileName(sourceName + "|" + category) + ".jsonl");
        try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            for (Object item : items) {
                writer.write(channelLine((Channel) item));
                writer.write('\n');
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    /**
     * A media browser group as a paged list: the first 100 items (ChannelLoadTask 2, ContentTask 1)
     * with "Učitaj još 100", while ContentTask 0 stores the group on disk unless a load of it is in
     * flight or failed less than 30 seconds ago.
     */
    public final void openVodCategory(String type, String group) {
        String sourceId = getActiveSourceId();
        int requestId = ++currentRequestId;
        currentCategory = group;
        currentScreen = "vod_category";
        LinearLayout screen = buildScreen("movie".equals(type) ? "FILMOVI" : "SERIJE", false, true);
        contentContainer = content;
        setHeader(group, "Učitavam…");
        setContentView(screen);
        String cacheKey = sourceId + "|" + type + "|" + group;
        String timestampKey = "vod_updated_" + hashFileName(cacheKey);
        Long until = loadCooldowns.get(cacheKey);
        if ((until == null || until <= SystemClock.elapsedRealtime()) && pendingLoads.add(cacheKey)) {
            backgroundExecutor.execute(new app.ui.ContentTask(this, group, requestId, sourceId, group, type, "", timestampKey, cacheKey, cacheKey));
        }
        backgroundExecutor.execute(new app.ui.ChannelLoadTask(requestId, sourceId, group, type, timestampKey, "", group, new ArrayList(), this));
    }

    /** The category shown now, "" with none. */
    public final String selectedCategory() {
        String category = currentCategory;
        return category == null ? "" : category;
    }

    // -- posters and media browser (MediaUiTask) --

    public final java.util.concurrent.ThreadPoolExecutor imageExecutor = new java.util.concurrent.ThreadPoolExecutor(2, 2, 30L, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>());

    /** Poster of an item: from the bitmap cache, else loaded in the background (MediaUiTask mode 1). */
    public final void loadPoster(android.widget.ImageView view, Channel item) {
        String url = item.posterUrl != null && !item.posterUrl.isEmpty() && !"null".equals(item.posterUrl) ? item.posterUrl : (item.logo == null ? "" : item.logo);
        String key = posterKeyFor(item.title != null ? item.title : item.name);
        if (key.isEmpty()) {
            key = hashFileName(url);
        }
        String cacheKey = "poster:" + key;
        view.setTag(cacheKey);
        android.graphics.Bitmap cached = bitmapCache.get(cacheKey);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (url.isEmpty() && !getPosterCacheFile(key).exists()) {
            return;
        }
        if (!imageExecutor.isShutdown()) {
            imageExecutor.execute(new app.ui.MediaUiTask(this, key, item, url, cacheKey, view));
        }
    }

    /** The media browser's session: results of another one are dropped. */
    public final String getSessionKey() {
        return String.valueOf(currentMediaPath());
    }

    public final void showMediaBrowserHeader(String type, String label) {
        setHeader(label, "movie".equals(type) ? "Filmovi" : ("series".equals(type) ? "Serije" : type));
        // The browser's server rows: a row makes its source the active one and shows its
        // catalogue here (ActionClickListener2 kind 0).
        JSONArray sources = loadSavedSources();
        String active = getActiveSourceId();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                String id = source.optString("id", "");
                TextView row = makeMenuRow((id.equals(active) ? "✓  " : "   ") + sourceName(source), "🖥");
                row.setTag("media_server:" + id);
                row.setOnClickListener(new app.ui.ActionClickListener2(this, id, source, source.optString("xt_server", source.optString("mac_portal", source.optString("m3u_url", ""))), ""));
                navigationViews.add(row);
                content.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            }
        }
    }

    public final void showEmptyMediaBrowser(String type, String label) {
        showMediaBrowserHeader(type, label);
        addNote("Nema stavki u ovoj kategoriji.", 64);
    }

    /** Items of a media list grouped by their group name, in list order. */
    public static java.util.LinkedHashMap<String, ArrayList<Channel>> groupMediaItems(String type, ArrayList items) {
        java.util.LinkedHashMap<String, ArrayList<Channel>> groups = new java.util.LinkedHashMap<>();
        for (Object entry : items) {
            Channel item = (Channel) entry;
            if (type != null && item.type != null && !type.equals(item.type)) {
                continue;
            }
            String group = item.group == null || item.group.isEmpty() ? "Ostalo" : item.group;
            ArrayList<Channel> list = groups.get(group);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(group, list);
            }
            list.add(item);
        }
        return groups;
    }

    /** The films of items that the film filter keeps, in the film order chosen (both as applyChoices stores them). */
    public final ArrayList<Channel> chosenFilms(ArrayList<Channel> items) {
        String filter = prefs.getString("movie_filter_choice", "Sve");
        ArrayList<Channel> films = new ArrayList<>();
        for (Channel item : items) {
            if (item.isCategory || "Sve".equals(filter) || "Favoriti".equals(filter) && isFavorite(item)
                    || "Pogledano".equals(filter) && isWatched(item) || "Nepogledano".equals(filter) && !isWatched(item)) {
                films.add(item);
            }
        }
        String sort = prefs.getString("movie_sort_choice", "");
        java.util.Comparator<Channel> byTitle = (a, b) -> String.valueOf(a.title != null ? a.title : a.name).compareToIgnoreCase(String.valueOf(b.title != null ? b.title : b.name));
        if ("A\u2013Z".equals(sort)) {
            films.sort(byTitle);
        } else if ("Z\u2013A".equals(sort)) {
            films.sort(byTitle.reversed());
        } else if ("Datum \u2193".equals(sort)) {
            films.sort((a, b) -> Long.compare(dateOf(b), dateOf(a)));
        }
        return films;
    }

    /** The grouped items under the header: a title row per group, then its items. */
    public final void showMediaItems(String type, String label, java.util.LinkedHashMap<String, ArrayList<Channel>> groups) {
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        LinearLayout browser = null;
        LinearLayout bar = null;
        for (java.util.Map.Entry<String, ArrayList<Channel>> group : groups.entrySet()) {
            TextView title = makeText(16, group.getKey() + " (" + group.getValue().size() + ")");
            title.setTextColor(accentColor());
            if (!group.getValue().get(0).isCategory) {
                String groupName = group.getKey();
                title.setFocusable(true);
                title.setOnClickListener(v -> openVodCategory(type, groupName));
            }
            list.addView(title, new LinearLayout.LayoutParams(-1, dp(40)));
            for (Channel item : "movie".equals(type) ? chosenFilms(group.getValue()) : group.getValue()) {
                TextView row = makeMenuRow(item.title != null ? item.title : item.name, "series".equals(item.type) ? "🎞" : "🎬");
                row.setTag("media_browser_" + type + ":" + identityOf(item));
                if (item.isCategory) {
                    if (browser == null) {
                        browser = new LinearLayout(this);
                        browser.setOrientation(LinearLayout.VERTICAL);
                        browserTitle = makeText(16, "");
                        browser.addView(browserTitle, new LinearLayout.LayoutParams(-1, -2));
                        bar = new LinearLayout(this);
                        browser.addView(bar, new LinearLayout.LayoutParams(-1, -2));
                        browserFrame = new android.widget.FrameLayout(this);
                        browser.addView(browserFrame, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                    }
                    row.setOnClickListener(new app.ui.MainClickListener(this, item, item.name, browserFrame, browserTitle, bar, 0));
                } else {
                    row.setOnClickListener(v -> showVodDetails(item));
                }
                list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
                if (first == null) {
                    first = row;
                }
            }
        }
        if (browser != null && "movie".equals(type)) {
            // The active source's favourite films open in the browser frame (ActionClickListener2 kind 2).
            TextView favourites = makeMenuRow("Omiljeni filmovi", "★");
            favourites.setOnClickListener(new app.ui.ActionClickListener2(this, browserFrame, browserTitle, bar, type));
            list.addView(favourites, 0, new LinearLayout.LayoutParams(-1, dp(52)));
        }
        if ("movie".equals(type)) {
            // The films' order (DialogClickListener) and filter (MainButtonListener 3): applyChoices keeps them, the browser redraws.
            LinearLayout choices = new LinearLayout(this);
            ArrayList<Channel> films = new ArrayList<>();
            groups.values().forEach(films::addAll);
            Button sort = createButton(prefs.getString("movie_sort_choice", "Izvorni redoslijed"));
            sort.setOnClickListener(new app.playerui.DialogClickListener(this, films, sort, (app.ui.ActionCallback) this::refreshCurrentScreen, 5));
            Button filter = createButton(prefs.getString("movie_filter_choice", "Sve"));
            filter.setOnClickListener(new app.ui.MainButtonListener(this, filter, (app.ui.ActionCallback) this::refreshCurrentScreen, 3));
            choices.addView(sort, new LinearLayout.LayoutParams(0, dp(48), 1.0F));
            choices.addView(filter, new LinearLayout.LayoutParams(0, dp(48), 1.0F));
            list.addView(choices, 0, new LinearLayout.LayoutParams(-1, -2));
        }
        scroll.addView(list);
        if (browser != null) {
            // Category tiles on the left, the category opened in the browser frame on the right.
            LinearLayout row = new LinearLayout(this);
            row.addView(scroll, new LinearLayout.LayoutParams(0, -1, 35f));
            row.addView(browser, new LinearLayout.LayoutParams(0, -1, 65f));
            content.addView(row, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        } else {
            content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        }
        if (first != null) {
            handler.post(first::requestFocus);
        }
    }

    /**
     * The VOD or series categories of a portal as stalkercat:// tiles (endpoint, MAC, token,
     * category id and portal type, as CategoryLoadTask reads them); empty when it answers none.
     */
    public final ArrayList loadPortalCategories(JSONObject source, String type) {
        ArrayList<Channel> tiles = new ArrayList<>();
        String portalType = "series".equals(type) ? "series" : "vod";
        try {
            String[] session = portalHandshake(source);
            String mac = source.optString("mac_address", "").toUpperCase(Locale.US);
            Object answer = portalCall(session[0], portalBaseUrl(source) + "|" + mac, mac, session[1], app.portal.PortalAuth.mapOf("type", portalType, "action", "get_categories", "JsHttpRequest", "1-xml"), 30000);
            if (answer instanceof java.util.List) {
                for (Object row : (java.util.List) answer) {
                    if (row instanceof java.util.Map && !"*".equals(String.valueOf(((java.util.Map) row).get("id")))) {
                        String id = String.valueOf(((java.util.Map) row).get("id"));
                        String fields = session[0] + "\n" + mac + "\n" + session[1] + "\n" + id + "\n" + portalType;
                        Channel tile = new Channel(String.valueOf(((java.util.Map) row).get("title")), "stalkercat://" + android.util.Base64.encodeToString(fields.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP));
                        tile.title = tile.name;
                        tile.type = type;
                        tile.isCategory = true;
                        tile.id = portalType + "_category:" + id;
                        tile.group = "Kategorije";
                        tile.sourceId = source.optString("id", "");
                        tiles.add(tile);
                    }
                }
            }
        } catch (Exception e) {
            return tiles;
        }
        return tiles;
    }

    /** The detail screen of a film or series: poster, year, plot and its actions (ItemClickListener2). */
    public final void showVodDetails(Channel item) {
        boolean series = "series".equals(item.type);
        currentScreen = "details_" + item.type;
        LinearLayout screen = buildScreen(series ? "SERIJE" : "FILMOVI", false, true);
        shownRebuild = () -> showVodDetails(item);
        String year = item.year == null || item.year.trim().isEmpty() || "null".equals(item.year) ? "" : "Godina: " + item.year;
        setHeader(item.title != null && !item.title.isEmpty() ? item.title : item.name, year);
        android.widget.ImageView poster = new android.widget.ImageView(this);
        poster.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        poster.setBackgroundColor(placeholderColor);
        loadPoster(poster, item);
        content.addView(poster, new LinearLayout.LayoutParams(-1, dp(220)));
        TextView about = makeText(14, "");
        bindDetailText(about, item.details != null ? item.details : item.info);
        content.addView(about, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(this);
        long resume = resumePosition(item);
        Button play = createButton(series && !item.isEpisode ? "▶ Sezone" : (resume >= 15000L ? "▶ Nastavi od " + formatDuration(resume) : "▶ Pokreni"));
        play.setOnClickListener(new app.ui.ItemClickListener2(this, item, play, 2));
        buttons.addView(play, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        if (!series || item.isEpisode) {
            Button start = createButton("↺ Od početka");
            start.setOnClickListener(new app.ui.ItemClickListener2(this, item, start, 3));
            buttons.addView(start, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        }
        Button favourite = createButton(isFavorite(item) ? "★ Ukloni iz favorita" : "☆ Dodaj u favorite");
        favourite.setOnClickListener(new app.ui.ItemClickListener2(this, item, favourite, 0));
        buttons.addView(favourite, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        Button watched = createButton(isWatched(item) ? "✓ Pogledano — poništi" : "Označi kao pogledano");
        watched.setOnClickListener(new app.ui.ItemClickListener2(this, item, watched, 1));
        buttons.addView(watched, new LinearLayout.LayoutParams(0, dp(52), 1.0F));
        content.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(screen);
        focusWhenShown(play);
    }

    public final File getPosterCacheFile(String key) {
        File dir = new File(getCacheDir(), "posters");
        dir.mkdirs();
        return new File(dir, hashFileName(key) + ".img");
    }

    /** Poster key of a title: lower case letters and digits only, "" for none. */
    public static String posterKeyFor(String title) {
        if (title == null) {
            return "";
        }
        return title.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "");
    }

    public final File getDownloadedImageFile(String url) {
        return new File(new File(getFilesDir(), "images"), hashFileName(url));
    }

    /**
     * A connection for an image address (savePoster reads it); a relative address is taken on
     * the active source's server.
     */
    public final java.net.URLConnection resolveImageUrl(String url) throws java.io.IOException {
        String address = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String[] account = accountParts();
            String base = account == null ? "" : serverBaseUrl(account[0]);
            if (base.isEmpty()) {
                throw new java.io.IOException("Neispravna adresa slike");
            }
            address = base + (url.startsWith("/") ? "" : "/") + url;
        }
        java.net.URLConnection connection = openConnection(address);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", defaultUserAgent());
        return connection;
    }

    /** A detail description, or a note when the portal sent none. */
    public final void bindDetailText(TextView view, String text) {
        view.setTag(null);
        if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
            view.setText("Opis nije dostupan.");
            return;
        }
        String description = text.trim();
        view.setText(description);
        // The description in the app's language: translated once (DispatchTask 10, then 11), kept
        // in memory and the encrypted preferences; a failed one is not asked again for 60 s.
        String language = targetLanguage();
        String key = app.ui.TextTranslator.cacheKey(language, description);
        String translated = translations.containsKey(key) ? translations.get(key) : prefs.getString(key, null);
        if (translated != null) {
            view.setText(translated);
            return;
        }
        Long retryAt = translationRetryAt.get(key);
        if (retryAt != null && SystemClock.elapsedRealtime() < retryAt) {
            return;
        }
        view.setTag(new String[] {key, language, "pending", description});
        view.setText(description + "\n\n\u27f3 Prevodim opis\u2026");
        ArrayList views = pendingTranslationViews.get(key);
        if (views == null) {
            views = new ArrayList();
            pendingTranslationViews.put(key, views);
            backgroundExecutor.execute(new app.tasks.DispatchTask(this, description, language, key, 10));
        }
        views.add(new java.lang.ref.WeakReference(view));
    }

    // -- saved items and overlay (ActivityTask) --

    public boolean overlayShown;
    public int overlayToken;
    /** The button row of the player controls. */
    public LinearLayout buttonRow;

    /** The saved sources as a list. */
    public final ArrayList loadStoredItems() {
        ArrayList<JSONObject> items = new ArrayList<>();
        JSONArray sources = loadSavedSources();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                items.add(source);
            }
        }
        return items;
    }

    /** Fills in the last known load status of each saved source that has none yet this session. */
    public final void applyStoredItems(ArrayList items) {
        for (Object item : items) {
            String id = ((JSONObject) item).optString("id", "");
            if (!id.isEmpty() && !sourceStatus.containsKey(id)) {
                String state = prefs.getString("list_refresh_state_523_" + id, "");
                if (state != null && !state.isEmpty()) {
                    sourceStatus.put(id, new String[]{state, "1", ""});
                }
            }
        }
    }

    public final void hideOverlay() {
        overlayShown = false;
        overlayToken++;
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    // -- assistant answers and source status (SearchTask) --

    public boolean answerLoading;
    /** Status line per source id on the sources screen. */
    public final java.util.Map<String, TextView> sourceStatusViews = new java.util.concurrent.ConcurrentHashMap<>();
    private TextView answerView;
    private View answerProgress;

    private TextView answerView() {
        if (answerView == null || !answerView.isAttachedToWindow()) {
            answerView = makeText(16, "");
            answerView.setFocusable(true);
            content.addView(answerView, new LinearLayout.LayoutParams(-1, -2));
        }
        return answerView;
    }

    public final void hideAnswerProgress() {
        if (answerProgress != null) {
            answerProgress.setVisibility(View.GONE);
        }
    }

    public final void showAnswerNotice(String text) {
        TextView view = answerView();
        view.setTextColor(Color.rgb(150, 150, 158));
        view.setText(text);
    }

    public final void showAnswer(String text) {
        TextView view = answerView();
        view.setTextColor(textColor());
        view.setText(text);
        view.requestFocus();
    }

    /** A source's status line: its state and detail. */
    public final void updateSourceStatus(TextView view, String sourceId, String status) {
        String[] stored = sourceStatus.get(sourceId);
        String state = status != null && !status.isEmpty() ? status : (stored == null ? "" : stored[0]);
        String detail = stored == null || stored[2].isEmpty() ? "" : " • " + stored[2];
        view.setText(state + detail);
    }

    /** POSTs text to url and reads the JSON answer. */
    public final JSONObject fetchJson(String url, String text) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) openConnection(url);
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (text != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", text.trim().startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
                try (java.io.OutputStream out = connection.getOutputStream()) {
                    out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            StringBuilder body = new StringBuilder();
            try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer)) != -1 && body.length() < 2000000) {
                    body.append(buffer, 0, count);
                }
            }
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }

    // -- catalogue refresh (CatalogueRefreshTask) --

    public final Handler backgroundHandler = backgroundHandler();
    /** Lists being refreshed, by list id. */
    public final java.util.concurrent.ConcurrentHashMap<String, Object> activeRefreshes = new java.util.concurrent.ConcurrentHashMap<>();
    public final ThreadLocal<app.ui.ExpiringItem> currentRefresh = new ThreadLocal<>();

    private static Handler sharedBackgroundHandler;

    /** One background looper for the process, shared by recreated activities. */
    private static synchronized Handler backgroundHandler() {
        if (sharedBackgroundHandler == null) {
            android.os.HandlerThread thread = new android.os.HandlerThread("TV-background", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sharedBackgroundHandler = new Handler(thread.getLooper());
        }
        return sharedBackgroundHandler;
    }

    /** Stops a refresh that was cancelled or outlived its time. */
    public final void checkCancelled() {
        checkLoadCancelled();
        app.ui.ExpiringItem refresh = currentRefresh.get();
        if (refresh != null && SystemClock.elapsedRealtime() > refresh.expiresAt) {
            throw new java.util.concurrent.CancellationException("Refresh expired");
        }
    }

    /** A mac list's refresh; the resume flag stays set until it has finished. */
    public final void refreshMacPortal(app.ui.ExpiringItem refresh) throws Exception {
        prefs.edit().putBoolean(resumeFlagKey(refresh), true).apply();
        refresh.requestCount++;
        countFailure(refresh, () -> {
            loadMacSource(refresh);
            return null;
        });
        refresh.firstTokenMs = SystemClock.elapsedRealtime() - refresh.startedAt;
        prefs.edit().remove(resumeFlagKey(refresh)).apply();
    }

    public final ArrayList loadM3uCatalogue(String url, String listId, app.ui.ExpiringItem refresh) throws Exception {
        refresh.requestCount++;
        ArrayList<Channel> channels = countFailure(refresh, () -> loadM3uChannels(url));
        refresh.firstTokenMs = SystemClock.elapsedRealtime() - refresh.startedAt;
        markUnchanged(refresh.itemId, channels, refresh);
        return channels;
    }

    public final ArrayList loadXtreamCatalogue(JSONObject config, app.ui.ExpiringItem refresh) throws Exception {
        refresh.requestCount++;
        ArrayList<Channel> channels = countFailure(refresh, () -> loadXtreamChannels(config));
        refresh.firstTokenMs = SystemClock.elapsedRealtime() - refresh.startedAt;
        markUnchanged(refresh.itemId, channels, refresh);
        String user = config.optString("xt_user", "");
        String pass = config.optString("xt_pass", "");
        refresh.epgUrl = serverBaseUrl(config.optString("xt_server", "")) + "/xmltv.php?username=" + encodeQuery(user) + "&password=" + encodeQuery(pass);
        return channels;
    }

    /** Runs one request of a refresh; a failure is counted, a 429/503 also marks it throttled. */
    private <T> T countFailure(app.ui.ExpiringItem refresh, java.util.concurrent.Callable<T> request) throws Exception {
        try {
            return request.call();
        } catch (Exception e) {
            refresh.failureCount++;
            if (e instanceof app.portal.CooldownException || String.valueOf(e.getMessage()).matches(".*\\b(429|503)\\b.*")) {
                refresh.throttled = true;
            }
            throw e;
        }
    }

    /** A list with the same rows as the one stored for this source is marked unchanged. */
    private void markUnchanged(String sourceId, ArrayList<Channel> channels, app.ui.ExpiringItem refresh) {
        StringBuilder rows = new StringBuilder();
        for (Channel channel : channels) {
            rows.append(channelLine(channel)).append('\n');
            refresh.downloadedRows.add(identityOf(channel));
        }
        String hash = hashFileName(rows.toString());
        refresh.extras.put("rows_hash", hash);
        if (!channels.isEmpty() && hash.equals(prefs.getString("catalogue_rows_hash_" + sourceId, ""))) {
            refresh.unchanged = true;
            refresh.message = channels.size() + " stavki • bez promjena";
        }
    }

    /** Publishes a refreshed list and remembers its rows; the stored list is returned. */
    public final ArrayList storeCatalogue(String listId, String type, ArrayList list, app.ui.ExpiringItem refresh) {
        ArrayList<Channel> channels = new ArrayList<Channel>(list);
        for (Channel channel : channels) {
            channel.sourceId = listId;
        }
        publishChannels(listId, type, channels);
        Object hash = refresh.extras.get("rows_hash");
        if (hash != null) {
            prefs.edit().putString("catalogue_rows_hash_" + refresh.itemId, String.valueOf(hash)).apply();
        }
        return channels;
    }

    public final void finishRefresh(app.ui.ExpiringItem refresh) {
        endLoad(refresh);
    }

    public final void setRefreshState(String listId, String state, boolean isFinal, String detail) {
        setSourceStatus(listId, state, isFinal, detail);
    }

    /** What the stored list still holds, shown when a refresh gives nothing. */
    public final String getListSummary(String listId) {
        int count = channelsOf(listId).size();
        return count == 0 ? "stara lista nije dostupna" : "stara lista ostaje aktivna • " + count + " stavki";
    }

    public final String classifyError(Exception error) {
        return classifyLoadError(error);
    }

    /** Set while a mac list's refresh has not finished. */
    public static String resumeFlagKey(app.ui.ExpiringItem refresh) {
        return "mac_refresh_resume_v145_" + refresh.itemId;
    }

    // -- channel checks (ChannelSyncTask) --

    public final java.util.Set<String> pendingChannelKeys = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    public final java.util.Map<String, Long> channelCheckTimes = new java.util.concurrent.ConcurrentHashMap<>();
    public volatile boolean channelSyncRunning;
    public final AtomicBoolean recoveryRunning = new AtomicBoolean(false);

    /** {server, user, password} of an Xtream stream URL (server/kind/user/password/id), else null. */
    public static String[] portalParts(Channel channel) {
        String url = channel == null ? null : channel.url;
        if (url == null) {
            return null;
        }
        java.util.regex.Matcher match = java.util.regex.Pattern.compile("^(https?://[^/]+)/(?:live/|movie/|series/)?([^/]+)/([^/]+)/[^/]+$").matcher(url);
        return match.find() ? new String[]{match.group(1), match.group(2), match.group(3)} : null;
    }

    public final String buildPortalKey(String server, String user, String password) {
        return hashFileName(normalizeServer(server) + "|" + user + "|" + password);
    }

    /** The user pressed a key within the last ms milliseconds. */
    public final boolean isUiBusy(int ms) {
        return SystemClock.elapsedRealtime() - lastKeyTime < ms;
    }

    /** The channel's stream answers on the account's server (HEAD, 5 s). */
    public final boolean resolveChannel(Channel channel, String server, String user, String portalKey) {
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) openConnection(channel.url);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 400;
            if (ok) {
                channelUrls.put(channelId(channel), channel.url);
            }
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File checkedChannelsFile(String listKey) {
        return new File(new File(getFilesDir(), "channel_checks"), hashFileName(listKey) + ".jsonl");
    }

    /** Saves checked channels of a list; replace drops those saved before, else they are merged. */
    public final void saveChannels(String listKey, ArrayList<Channel> channels, boolean replace) {
        java.util.LinkedHashMap<String, String> rows = new java.util.LinkedHashMap<>();
        File file = checkedChannelsFile(listKey);
        if (!replace) {
            for (Channel channel : parseChannels(listKey, file.exists() ? readText(file) : "")) {
                rows.put(identityOf(channel), channelLine(channel));
            }
        }
        for (Channel channel : channels) {
            rows.put(identityOf(channel), channelLine(channel));
        }
        file.getParentFile().mkdirs();
        try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            for (String row : rows.values()) {
                writer.write(row);
                writer.write('\n');
            }
        } catch (Exception ignored) {
        }
    }

    private static String readText(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Channels that failed the check get one recovery pass in the background. */
    public final void retryUnresolved(String listKey, ArrayList<Channel> channels, ListView listView) {
        if (recoveryRunning.compareAndSet(false, true)) {
            backgroundExecutor.execute(new app.ui.ChannelSyncTask(this, listKey, channels, listKey, listView));
        }
    }

    /** Channels with a playable stream address. */
    public final int countPlayable(ArrayList channels) {
        int count = 0;
        for (Object item : channels) {
            Channel channel = (Channel) item;
            if (!channel.hidden && isValidHttpUrl(channel.url)) {
                count++;
            }
        }
        return count;
    }

    /** Checks candidates again; the number of channels that now play. */
    public final int recoverChannels(int previous, String sourceId, ArrayList channels, ArrayList candidates) {
        int playable = 0;
        for (Object item : candidates) {
            Channel channel = (Channel) item;
            if (isUiBusy(1200) || Thread.currentThread().isInterrupted()) {
                return Math.max(previous, playable);
            }
            String[] parts = portalParts(channel);
            if (parts != null && resolveChannel(channel, parts[0], parts[1], buildPortalKey(parts[0], parts[1], parts[2]))) {
                playable++;
            }
        }
        return playable;
    }
    // ---- end of bucket 2 ----

    // ---- Bucket 3: background loads, settings menu and stream resolution ----
    // Catch-up screen and archive playback (BackgroundTask 1, 3, 5 and 8; EpgDayLoader).
    public int catchupGeneration;
    public int catchupUrlIndex = -1;
    public boolean archivePlayback;
    public Channel archiveChannel;
    public boolean overlayOpen;
    public TextView statusText;
    public String portalToken = "";

    /** The list (source) whose screen is shown: the active source. */
    public final String activeListId() {
        return getActiveSourceId();
    }

    /** A "|name=value" part of a channel's meta, "" when absent. */
    private static String metaValue(Channel channel, String name) {
        String meta = channel == null || channel.meta == null ? "" : channel.meta;
        for (String part : meta.split("\\|")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    /** True when the channel can be played back from the archive (template, portal or xtream). */
    public final boolean supportsArchive(Channel channel) {
        if (channel == null) {
            return false;
        }
        if (!metaValue(channel, "tv_archive").isEmpty()) {
            return "1".equals(metaValue(channel, "tv_archive"));
        }
        if (channel.catchupTemplate != null && !channel.catchupTemplate.isEmpty()) {
            return true;
        }
        if (channel.url != null && channel.url.startsWith("stalker://")) {
            return true;
        }
        if ("1".equals(metaValue(channel, "tv_archive")) || !metaValue(channel, "archive_days").isEmpty()) {
            return true;
        }
        return "xtream".equals(prefs.getString("source_type", "")) && "live".equals(channel.type);
    }

    /** Days of archive the channel advertises (1 to 30), 7 when it names none. */
    public final int archiveDays(Channel channel) {
        String days = metaValue(channel, "archive_days");
        if (days.isEmpty()) {
            days = metaValue(channel, "tv_archive_duration");
        }
        try {
            return Math.max(1, Math.min(30, Integer.parseInt(days)));
        } catch (NumberFormatException e) {
            return 7;
        }
    }

    /** Empties the content column of the screen just built. */
    public final void resetContent() {
        if (content != null) {
            content.removeAllViews();
        }
    }

    /** The player's frame on screen, full size. */
    public final void showPlayer() {
        if (playerContainer == null && content != null) {
            // The player's frame: the video, the loading overlay and the current channel's name;
            // its keys (KeyHandler2 1) switch channels, seek and open the menu.
            android.widget.FrameLayout frame = new android.widget.FrameLayout(this);
            frame.setBackgroundColor(Color.BLACK);
            playerView = new app.playerui.OverlayView(this);
            playerHost = playerView;
            // A touch on the picture brings the controls up (ControlTouchListener 2).
            playerView.setOnTouchListener(new app.ui.ControlTouchListener(this, 2));
            TextView loading = makeText(16, "Učitavanje…");
            loading.setGravity(Gravity.CENTER);
            loading.setVisibility(View.GONE);
            frame.addView(loading, new android.widget.FrameLayout.LayoutParams(-1, -1));
            loadingOverlay = loading;
            playerFrame = frame;
            playerContainer = frame;
            frame.setFocusable(true);
            frame.setFocusableInTouchMode(true);
            frame.setOnKeyListener(new app.ui.KeyHandler2(this, frame, 1));
            // The controls (MenuClickListener kinds): play/pause, audio, subtitle, options, a
            // minute back and on, the channel list; shown by showControls, hidden 5 s later.
            LinearLayout bar = new LinearLayout(this);
            bar.setBackgroundColor(Color.argb(170, 0, 0, 0));
            String[] labels = {"⏯", "Audio", "Titl", "Opcije", "−1 min", "+1 min", "Kanali"};
            int[] kinds = {4, 5, 6, 7, 13, 14, 11};
            controlViews.clear();
            for (int i = 0; i < labels.length; i++) {
                Button button = createButton(labels[i]);
                button.setOnClickListener(new app.ui.MenuClickListener(this, kinds[i]));
                if (kinds[i] == 6) {
                    // A long press on "Titl" picks the subtitle track the AI subtitles translate.
                    button.setOnLongClickListener(new app.ui.AiSubtitleLongClickListener(this));
                }
                // ← → move over the controls and keep them up, ↑ returns to the picture (KeyHandler2 0).
                button.setOnKeyListener(new app.ui.KeyHandler2(this, frame, 0));
                bar.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1.0F));
                controlViews.add(button);
            }
            // The progress (0..1000) with its time: dragging it seeks (ProgressSeekListener).
            seekTimeLabel = makeText(13, "");
            seekBar = new android.widget.SeekBar(this);
            seekBar.setMax(1000);
            boolean[] tracking = new boolean[1];
            seekBar.setOnSeekBarChangeListener(new app.ui.ProgressSeekListener(this, seekTimeLabel, tracking));
            progressRunnable = new app.tasks.DispatchTask(this, seekTimeLabel, tracking, seekBar, 3);
            bar.addView(seekBar, new LinearLayout.LayoutParams(0, dp(48), 3.0F));
            bar.addView(seekTimeLabel, new LinearLayout.LayoutParams(-2, dp(48)));
            bar.setVisibility(View.GONE);
            frame.addView(bar, new android.widget.FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            controlsBar = bar;
            controlsView = bar;
            content.addView(frame, 0, new LinearLayout.LayoutParams(-1, dp(200)));
        }
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
            // Layout changes of the open player keep the focused row in sight; "home" removes it.
            if (layoutListener == null) {
                observedLayoutView = playerContainer;
                layoutListener = new app.ui.LayoutChangeListener(this, 0);
                playerContainer.addOnLayoutChangeListener(layoutListener);
            }
            enterFullscreen();
        }
        playerShown = true;
    }

    /** Starts url on the current channel in the current playback session. */
    public final void startStream(String url) {
        startStream(url, currentChannel, playbackSession);
    }

    /** Stops playback; with keepScreen the player stays full screen for the stream that follows. */
    public final void stopPlayback(boolean keepScreen) {
        stopPlayback();
        if (!keepScreen && isFullscreen) {
            exitFullscreen();
        }
    }

    /** Shows the player controls for the new stream and hides them again later. */
    public final void updatePlayerControls() {
        showControls();
        scheduleControlsHide();
    }

    /** Archive URLs of an xtream channel for one programme (timeshift forms of the API). */
    public final ArrayList<String> xtreamArchiveUrls(Channel channel, app.ui.ArchiveRange program) {
        ArrayList<String> urls = new ArrayList<>();
        String server = normalizeServer(prefs.getString("xt_server", ""));
        String user = prefs.getString("xt_user", "");
        String pass = prefs.getString("xt_pass", "");
        String streamId = channel.id != null && channel.id.contains(":") ? channel.id.substring(channel.id.indexOf(':') + 1) : "";
        if (streamId.isEmpty() && channel.url != null) {
            String last = channel.url.substring(channel.url.lastIndexOf('/') + 1);
            streamId = last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
        }
        if (server.isEmpty() || streamId.isEmpty()) {
            return urls;
        }
        long minutes = Math.max(1L, (program.end - program.start + 59999L) / 60000L);
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new java.util.Date(program.start));
        String base = serverBaseUrl(server);
        urls.add(base + "/timeshift/" + encodeQuery(user) + "/" + encodeQuery(pass) + "/" + minutes + "/" + start + "/" + streamId + ".ts");
        urls.add(base + "/streaming/timeshift.php?username=" + encodeQuery(user) + "&password=" + encodeQuery(pass) + "&stream=" + streamId + "&start=" + start + "&duration=" + minutes);
        return urls;
    }

    /**
     * Past programmes of a channel around the day of time (from the portal's EPG for stalker
     * channels), ordered by start; empty when none could be read.
     */
    public final ArrayList<app.ui.ArchiveRange> loadArchiveEpg(Channel channel, long time, int generation, boolean portalOnly) throws Exception {
        ArrayList<app.ui.ArchiveRange> programs = new ArrayList<>();
        if (channel.url == null || !channel.url.startsWith("stalker://")) {
            return programs;
        }
        String[] parts = new String(android.util.Base64.decode(channel.url.substring("stalker://".length()), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8).split("\\n", -1);
        if (parts.length < 4) {
            return programs;
        }
        String portal = parts[0];
        String mac = parts[1];
        String token = hasPortalSession(portal, mac) ? portalToken : portalHandshake(portal, mac);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(time));
        JSONObject source = new JSONObject();
        source.put("mac_portal", portal);
        String key = portalBaseUrl(source) + "|" + mac.toUpperCase(Locale.US);
        String[] session = portalSessions.get(key);
        String endpoint = session != null ? session[0] : portal;
        Object answer = portalCall(endpoint, key, mac.toUpperCase(Locale.US), token, app.portal.PortalAuth.mapOf("type", "epg", "action", "get_simple_data_table", "ch_id", parts[2], "date", date, "p", "1", "JsHttpRequest", "1-xml"), 15000);
        if (generation != catchupGeneration) {
            throw new java.util.concurrent.CancellationException("Catch-up changed");
        }
        Object rows = answer instanceof java.util.Map ? ((java.util.Map) answer).get("data") : answer;
        if (rows instanceof java.util.List) {
            for (Object row : (java.util.List) rows) {
                if (!(row instanceof java.util.Map)) {
                    continue;
                }
                java.util.Map map = (java.util.Map) row;
                app.ui.ArchiveRange range = new app.ui.ArchiveRange();
                range.id = app.portal.StalkerClient.toText(map.get("id"));
                range.title = app.portal.StalkerClient.toText(map.get("name"));
                range.description = app.portal.StalkerClient.toText(map.get("descr"));
                try {
                    range.start = Long.parseLong(app.portal.StalkerClient.toText(map.get("start_timestamp"))) * 1000L;
                    range.end = Long.parseLong(app.portal.StalkerClient.toText(map.get("stop_timestamp"))) * 1000L;
                } catch (NumberFormatException e) {
                    continue;
                }
                programs.add(range);
            }
        }
        java.util.Collections.sort(programs, (a, b) -> Long.compare(a.start, b.start));
        return programs;
    }

    /** Portal key of a stalker portal and MAC as portalHandshake(JSONObject) stores its session. */
    private static String portalSessionKey(String portal, String mac) {
        JSONObject source = new JSONObject();
        try {
            source.put("mac_portal", portal);
        } catch (org.json.JSONException ignored) {
        }
        return portalBaseUrl(source) + "|" + (mac == null ? "" : mac.toUpperCase(Locale.US));
    }

    /** True when a handshake for this portal and MAC is kept; its token is put in portalToken. */
    public final boolean hasPortalSession(String portal, String mac) {
        String[] session = portalSessions.get(portalSessionKey(portal, mac));
        if (session == null || session.length < 2 || session[1] == null || session[1].isEmpty()) {
            return false;
        }
        portalToken = session[1];
        return true;
    }

    /** A new handshake with the portal for this MAC; returns the token (also in portalToken). */
    public final String portalHandshake(String portal, String mac) throws Exception {
        JSONObject source = new JSONObject();
        source.put("mac_portal", portal);
        source.put("mac_address", mac);
        String[] session = portalHandshake(source);
        portalToken = session[1];
        return session[1];
    }

    private final java.util.Map<String, app.portal.StalkerClient> stalkerClients = new java.util.concurrent.ConcurrentHashMap<>();

    /** The portal client of a portal and MAC; with reuse, a kept one is returned. */
    public final app.portal.StalkerClient portalClient(String portal, String mac, boolean reuse) {
        return stalkerClient(portal, mac, reuse);
    }

    /** GET of a portal URL with the MAC cookie and bearer token; the answer's text. */
    public final String portalRequest(String url, String mac, String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) openConnection(url);
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("User-Agent", app.portal.StalkerClient.DEFAULT_USER_AGENT);
            connection.setRequestProperty("X-User-Agent", app.portal.StalkerClient.DEFAULT_X_USER_AGENT);
            connection.setRequestProperty("Cookie", "mac=" + encodeQuery(mac) + "; stb_lang=en; timezone=" + encodeQuery(java.util.TimeZone.getDefault().getID()));
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            return readAll(connection.getInputStream(), 1024 * 1024);
        } finally {
            connection.disconnect();
        }
    }

    /** The stream URL in a portal answer ({"js":{"cmd":...}}), without its "ffmpeg " prefix; null when none. */
    public final String extractStreamUrl(String answer) {
        if (answer == null || answer.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(answer);
            Object js = root.opt("js");
            String cmd = js instanceof JSONObject ? ((JSONObject) js).optString("cmd", ((JSONObject) js).optString("url", "")) : root.optString("cmd", "");
            cmd = app.portal.StalkerClient.stripCommand(cmd);
            return isValidHttpUrl(cmd) ? cmd : null;
        } catch (org.json.JSONException e) {
            String cmd = app.portal.StalkerClient.stripCommand(answer.trim());
            return isValidHttpUrl(cmd) ? cmd : null;
        }
    }

    /** At most limit characters of a UTF-8 stream. */
    private static String readAll(java.io.InputStream in, int limit) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        try (java.io.Reader reader = new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)) {
            char[] buffer = new char[8192];
            int count;
            while (text.length() < limit && (count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        }
        return text.toString();
    }

    // Search over saved films (BackgroundTask 4, 6 and 7; DialogClickListener).
    public final ThreadLocal<String> searchType = new ThreadLocal<>();
    public final ArrayList<Channel> searchResults = new ArrayList<>();

    /** Films of a source whose name holds the query. */
    public final ArrayList<Channel> searchMovies(String sourceId, String query) {
        ArrayList<Channel> results = new ArrayList<>();
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        ArrayList<Channel> rows = channelsOf(sourceId);
        collectMatches(rows, query, results, seen);
        for (Channel row : rows) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (row.isCategory && "movie".equals(row.type)) {
                collectMatches(categoryChannels(row), query, results, seen);
            }
        }
        // The best 200 by TextMatcher's score.
        results.sort(new app.sorting.SortComparator(query, 3));
        if (results.size() > 200) {
            results.subList(200, results.size()).clear();
        }
        return results;
    }

    /** Text about a list: its name (when given) and how many items it holds. */
    public final String listLabel(String name, ArrayList items) {
        int count = items == null ? 0 : items.size();
        return (name == null || name.isEmpty() ? "" : name + " • ") + count + " stavki";
    }

    /**
     * Adds to results every leaf row whose normalized name holds the normalized query, of the
     * type in searchType when one is set; seen holds the keys already added.
     */
    public final void collectMatches(ArrayList rows, String query, ArrayList results, java.util.HashSet seen) {
        String needle = normalize(query);
        if (rows == null || needle.isEmpty()) {
            return;
        }
        String type = searchType.get();
        for (Object value : rows) {
            Channel row = (Channel) value;
            if (row == null || row.isCategory || (type != null && !type.equals(row.type))) {
                continue;
            }
            String title = row.title != null && !row.title.isEmpty() ? row.title : row.name;
            if (normalize(title).contains(needle) && seen.add(channelKey(row))) {
                results.add(row);
            }
        }
    }

    /** collectMatches over the rows of one category. */
    public final void collectCategoryMatches(ArrayList rows, String query, ArrayList results, java.util.HashSet seen) {
        collectMatches(rows, query, results, seen);
    }

    /** The rows of a category tile that are kept in memory or on disk; empty when none are. */
    public final ArrayList<Channel> categoryChannels(Channel category) {
        ArrayList cached = vodCache.get(vodCacheKey(category));
        if (cached != null) {
            return new ArrayList<>(cached);
        }
        return readChannelFile(vodCacheFile(category));
    }

    /** Channel lines of a cache file (see channelLine); empty when it cannot be read. */
    private static ArrayList<Channel> readChannelFile(File file) {
        ArrayList<Channel> rows = new ArrayList<>();
        if (file == null || !file.isFile()) {
            return rows;
        }
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(file), java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Channel row = parseChannel(line);
                if (row != null) {
                    rows.add(row);
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return rows;
    }

    /** Lower case without diacritics, so "Mačak" matches "macak". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String plain = java.text.Normalizer.normalize(text.replace("đ", "dj").replace("Đ", "Dj"), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** A new search starts: earlier results are dropped. */
    public final void prepareSearch() {
        searchResults.clear();
    }

    /** Opens the film search screen (PRETRAGA). */
    public final void showSearch() {
        new app.ui.MenuClickListener2(this, "PRETRAGA", 0).onClick(null);
    }

    /** Lists searchResults in the search screen's results view; a click plays the film. */
    public final void updateSearchResults() {
        View view = rootView == null ? null : rootView.findViewWithTag("global_search_results_v147");
        if (!(view instanceof LinearLayout)) {
            return;
        }
        LinearLayout results = (LinearLayout) view;
        results.removeAllViews();
        for (Channel item : searchResults) {
            String title = item.title != null && !item.title.isEmpty() ? item.title : item.name;
            TextView row = makeMenuRow(title, "🎬");
            row.setOnClickListener(v -> playItem(item));
            results.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
        }
    }

    // Background refresh of one source (BackgroundTask 2, CatalogueRefreshTask).
    public final ThreadLocal<app.ui.ExpiringItem> activeRefresh = activeLoad;
    public final AtomicBoolean refreshRunning = new AtomicBoolean(false);

    public final void beginRefresh(app.ui.ExpiringItem state) {
        beginLoad(state);
    }

    public final void endRefresh(app.ui.ExpiringItem state) {
        endLoad(state);
    }

    public final void setRefreshStatus(String sourceId, String status, boolean isFinal, String detail) {
        setSourceStatus(sourceId, status, isFinal, detail);
    }

    public final void checkRefreshCancelled() {
        checkLoadCancelled();
    }

    public final String refreshStatusOf(Exception error) {
        return classifyLoadError(error);
    }

    /** A MAC portal's refresh: its channels are loaded and published with a status. */
    public final void refreshMac(app.ui.ExpiringItem state) throws Exception {
        loadMacSource(state);
    }

    /** An M3U source's channels for a refresh; unchanged when they equal the published ones. */
    public final ArrayList<Channel> loadM3u(String url, String sourceId, app.ui.ExpiringItem state) throws Exception {
        ArrayList<Channel> channels = loadM3uChannels(url);
        markUnchanged(sourceId, channels, state);
        return channels;
    }

    /** An xtream source's channels for a refresh; unchanged when they equal the published ones. */
    public final ArrayList<Channel> loadXtream(JSONObject source, app.ui.ExpiringItem state) throws Exception {
        ArrayList<Channel> channels = loadXtreamChannels(source);
        markUnchanged(source.optString("id", ""), channels, state);
        java.util.HashSet<String> keys = new java.util.HashSet<>();
        for (Channel channel : channels) {
            keys.add(channelKey(channel));
        }
        state.partial = !channels.isEmpty() && keys.size() < 3;
        return channels;
    }

    /** Publishes a refreshed catalogue and returns the saved rows. */
    public final ArrayList<Channel> saveCatalogue(String sourceId, String type, ArrayList<Channel> channels, app.ui.ExpiringItem state) {
        for (Channel channel : channels) {
            channel.sourceId = sourceId;
        }
        publishChannels(sourceId, type, channels);
        return channels;
    }

    // Text from the web (app.dispatch2.BackgroundTask 2, MainActivityCallbacks, MainActivityTask3).

    /** GET of url with the given timeouts; the body as text (at most 2 MB). */
    public final String httpGet(int connectTimeoutMs, int readTimeoutMs, String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) openConnection(url);
        try {
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            return readAll(connection.getInputStream(), 2 * 1024 * 1024);
        } finally {
            connection.disconnect();
        }
    }

    /** The readable text of a web page, null when it cannot be read. */
    public final String fetchText(String url) {
        try {
            String text = cleanText(httpGet(4000, 8000, url));
            return text.isEmpty() ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    /** A web search address for the query. */
    public final String buildSearchUrl(String query) {
        return "https://html.duckduckgo.com/html/?q=" + encodeQuery(query);
    }

    /** Plain text of an HTML or text document: no scripts, tags or entities; blank lines merged. */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        String plain = text.replaceAll("(?is)<(script|style|noscript)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h[1-6]>", "\n")
                .replaceAll("<[^>]+>", " ");
        plain = android.text.Html.fromHtml(plain.replace("\n", "<br>"), android.text.Html.FROM_HTML_MODE_LEGACY).toString();
        return plain.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\\n[ \\n]*", "\n\n").trim();
    }

    // Stream resolution of stalker:// rows (StreamResolveTask, ChannelLoadTask 0, BackgroundTask 0).
    public final ThreadLocal<Integer> activeRequestId = new ThreadLocal<>();
    public final ThreadLocal<app.ui.ProviderState> activeProviderState = new ThreadLocal<>();
    public final java.util.Map<String, Integer> goldRouteAttempts = new java.util.concurrent.ConcurrentHashMap<>();
    public int streamHeaderMode;
    public String lastFailure;
    public Channel selectedChannel;
    public final java.util.Map<String, String> streamUrlCache = new java.util.concurrent.ConcurrentHashMap<>();
    public final ThreadLocal<Integer> fallbackGeneration = new ThreadLocal<>();
    public int channelGeneration;
    public final ThreadLocal<Integer> requestChannel = new ThreadLocal<>();
    public final ThreadLocal<String> requestLabel = new ThreadLocal<>();
    public volatile boolean portalRequestActive;

    /** The stored route profile of the channel's server with a new lease for this request. */
    public final app.ui.ProviderState resolveProviderState(Channel channel, String baseUrl, String username, String category, int requestId) {
        String sourceId = channel.sourceId == null || channel.sourceId.isEmpty() ? getActiveSourceId() : channel.sourceId;
        String key = profileKey(sourceId);
        profile.cache.ServerProfile profile = profileStore().get(key);
        profile.cache.ProfileLease lease = new profile.cache.ProfileLease(key, category == null ? "" : category, channelKey(channel), channel.payload, requestId, 0, sourceId);
        app.ui.ProviderState state = new app.ui.ProviderState(lease, profile, new JSONObject(), key);
        state.baseUrl = baseUrl;
        return state;
    }

    /** True for hosts that the GOLD route must not be tried on (local or plain-IP addresses). */
    public static boolean bypassesGoldRoute(String baseUrl) {
        String host = android.net.Uri.parse(baseUrl == null ? "" : baseUrl).getHost();
        return host == null || host.isEmpty() || "localhost".equals(host) || host.matches("[0-9.]+") || host.contains(":");
    }

    /** A live link through the portal client on the state's route. */
    public final String resolveProviderLink(app.ui.ProviderState state, String baseUrl, String username, String streamId) throws Exception {
        app.portal.StalkerClient client = stalkerClient(baseUrl, username, true);
        if (state != null && state.profile != null) {
            String agent = state.profile.getValue("userAgent");
            if (!agent.isEmpty()) {
                client.userAgent = agent;
            }
        }
        app.portal.StreamSource source = client.requestLink("itv", streamId, "", "", "0", "0", streamHeaderMode == 1);
        if (source.url == null || source.url.trim().isEmpty()) {
            throw new java.io.IOException("Portal nije vratio link");
        }
        return source.url;
    }

    /** Failures after which no other route is tried: blocks and device conflicts. */
    public static boolean isBlockingFailure(Exception failure) {
        return failure instanceof app.portal.StreamStateException || failure instanceof app.portal.DeviceConflictException || failure instanceof app.portal.CooldownException;
    }

    /** Preference key of the VOD link route that last worked for a server, account and type. */
    public static String vodCacheKey(String baseUrl, String username, String type) {
        return "vod_route_" + hashFileName(baseUrl + "|" + username + "|" + type);
    }

    /** A film or episode link from the portal (create_link on vod); the route is remembered. */
    public final String resolveVodUrl(String baseUrl, String username, String password, String cmd, String type, String episodeCmdUrl) throws Exception {
        app.portal.StalkerClient client = stalkerClient(baseUrl, username, true);
        String series = episodeCmdUrl == null || episodeCmdUrl.isEmpty() || episodeNumber.get() == null ? "" : episodeNumber.get();
        episodeNumber.remove();
        app.portal.StreamSource source = client.requestLink(type == null || type.isEmpty() ? "vod" : type, cmd, series, "", "0", "0", false);
        String url = source.url == null ? "" : source.url.trim();
        if (!url.isEmpty()) {
            prefs.edit().putString(vodCacheKey(baseUrl, username, type), client.endpoint).apply();
        }
        return url;
    }

    /** True when the account is a MAC portal (links come only from create_link). */
    public final boolean isPortalOnly(String baseUrl, String username) {
        return username != null && username.matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}");
    }

    /** A playable URL held in the row itself (or kept from before), null when the portal must be asked. */
    public final String resolveDirectStream(Channel channel, String[] parts, int requestId) {
        String kept = channel.payload == null ? null : streamUrlCache.get(channel.payload);
        if (kept != null && !kept.isEmpty()) {
            return kept;
        }
        String cmd = app.portal.StalkerClient.stripCommand(parts[3]);
        if (isValidHttpUrl(cmd) && !cmd.contains("localhost")) {
            return cmd;
        }
        // An account with user name and password (not a MAC) serves its streams by id directly.
        if (!isPortalOnly(parts[0], parts[1]) && !parts[2].isEmpty() && parts[3].matches("[0-9]+")) {
            String type = parts.length >= 5 ? parts[4] : channel.mediaType;
            boolean live = type == null || "live".equals(type) || "itv".equals(type);
            return serverBaseUrl(normalizeServer(parts[0])) + (live ? "/live/" : "/movie/") + parts[1] + "/" + parts[2] + "/" + parts[3] + (live ? ".ts" : ".mp4");
        }
        return null;
    }

    /** A fresh live link for a stream from the portal. */
    public final String createPortalLink(String baseUrl, String username, String password, String streamId) throws Exception {
        app.portal.StreamSource source = stalkerClient(baseUrl, username, true).requestLink("itv", streamId, "", "", "0", "0", false);
        return source.url == null ? "" : source.url.trim();
    }

    private final ThreadLocal<String> episodeNumber = new ThreadLocal<>();

    /**
     * The command to ask a link for an episode: the season's command (Base64 in the row, see
     * fetchSeries), else the season's id; the episode number goes with the next resolveVodUrl.
     */
    public final String resolveEpisodeCmd(String baseUrl, String username, String password, String seasonId, String episodeId, String episodeCmdUrl) throws Exception {
        episodeNumber.set(episodeId);
        if (episodeCmdUrl != null && !episodeCmdUrl.trim().isEmpty()) {
            try {
                return new String(android.util.Base64.decode(episodeCmdUrl.trim(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notBase64) {
                return episodeCmdUrl.trim();
            }
        }
        if (seasonId == null || seasonId.isEmpty()) {
            throw new java.io.IOException("Epizoda " + episodeId + " nema naredbu");
        }
        return seasonId;
    }

    /** Fallback: a new portal link for the row, after the portal login in loginData (portal, MAC). */
    public final String resolveFallbackUrl(Channel channel, String[] loginData, int generation) throws Exception {
        if (generation != playGeneration) {
            throw new java.util.concurrent.CancellationException("Superseded channel");
        }
        String data = channel.url != null && channel.url.startsWith("stalker://") ? channel.url : channel.payload;
        if (data == null || data.length() <= 10) {
            return null;
        }
        String[] parts = new String(android.util.Base64.decode(data.substring(10), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8).split("\\n", -1);
        if (parts.length < 4) {
            return null;
        }
        String portal = loginData != null && loginData.length > 0 && !loginData[0].isEmpty() ? loginData[0] : parts[0];
        String mac = loginData != null && loginData.length > 1 && !loginData[1].isEmpty() ? loginData[1] : parts[1];
        return createPortalLink(portal, mac, parts[2], parts[3]);
    }

    /** A group's channels (live list of the source or a portal genre). */
    public final ArrayList<Channel> loadChannels(String sourceId, String groupId) throws Exception {
        ArrayList<Channel> result = new ArrayList<>();
        for (Channel channel : channelsOf(sourceId)) {
            if (groupId == null || groupId.isEmpty() || groupId.equals(channel.groupId) || groupId.equals(channel.group)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** Keeps the channels of one group of a source for this session. */
    public final void cacheChannels(String sourceId, String groupId, ArrayList channels) {
        cacheChannels(sourceId + "|" + groupId, channels);
    }

    /** Canonical key of a portal address (scheme and host, no path). */
    public final String portalKey(String portalUrl) {
        return serverBaseUrl(portalUrl == null ? "" : portalUrl.trim()).toLowerCase(Locale.ROOT);
    }

    /** The portal address of a saved MAC source. */
    public final String portalUrlOf(JSONObject source) {
        return source == null ? "" : source.optString("mac_portal", "");
    }

    /** The portal client for a portal and MAC, with the active source's device ids; kept per portal. */
    public final app.portal.StalkerClient stalkerClient(String portal, String mac, boolean reuse) {
        String key = portalKey(portal) + "|" + (mac == null ? "" : mac.toUpperCase(Locale.ROOT));
        app.portal.StalkerClient client = stalkerClients.get(key);
        if (client != null && reuse) {
            return client;
        }
        client = new app.portal.StalkerClient(portal, mac);
        client.serialNumber = prefs.getString("mag_serial", "");
        client.deviceId = prefs.getString("mag_id1", "");
        client.deviceId2 = prefs.getString("mag_id2", "");
        client.signature = prefs.getString("mag_key", "");
        // The device profile chosen for the server (Profil uređaja) names the box the portal sees.
        app.ui.ChannelEntry device = currentDeviceProfile();
        if (device != null && "STALKER_SESSION".equals(device.sourceId)) {
            client.userAgent = device.logoUrl;
            client.xUserAgent = device.epgId;
        }
        portalRequestActive = true;
        return client;
    }

    /** Keeps a client that gave a working link. */
    public final void cacheStalkerClient(String portalKey, String mac, app.portal.StalkerClient client) {
        stalkerClients.put(portalKey + "|" + (mac == null ? "" : mac.toUpperCase(Locale.ROOT)), client);
    }

    /** Remembers which stream host served a portal's links. */
    public final void rememberHost(String label, String portalKey, String mac, String host) {
        prefs.edit().putString("stream_host_" + hashFileName(portalKey + "|" + mac), host).apply();
    }

    /** A page of a group's channels through the source's loader; cancelled when the request is stale. */
    public final ArrayList<Channel> loadChannels(String sourceId, String groupId, String userAgent, String url, String receiver, int token) throws Exception {
        ArrayList<Channel> channels = loadChannels(sourceId, groupId);
        if (token != currentRequestId) {
            throw new java.util.concurrent.CancellationException("Channel changed");
        }
        if (channels.isEmpty()) {
            for (Object entry : toList(loadSavedSources())) {
                JSONObject source = (JSONObject) entry;
                if (sourceId.equals(source.optString("id", ""))) {
                    for (Channel channel : loadSourceChannels(source)) {
                        if (groupId == null || groupId.isEmpty() || groupId.equals(channel.groupId) || groupId.equals(channel.group)) {
                            channels.add(channel);
                        }
                    }
                }
            }
        }
        // A film category's pages (filter "movie", ContentTask/LoadMoreListener) follow the stored film order and filter.
        return "movie".equals(userAgent) ? chosenFilms(channels) : channels;
    }

    private static ArrayList<Object> toList(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    // VOD categories and the media browser (MainClickListener 0, ChannelLoadTask 1/3/4, MediaBrowserRefresher).
    public int vodRequestId;
    public int mediaBrowserGeneration;
    public boolean mouseMode;
    public final java.util.Map<String, ArrayList> vodCache = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Map<String, ArrayList> browserCache = vodCache;
    public final java.util.Map<String, ArrayList> mediaFolderCache = vodCache;
    private String mediaPath = "";
    private android.widget.FrameLayout browserFrame;
    private TextView browserTitle;

    /** Focus moves to a pane of the browser (see setFocusedSection). */
    public final void focusPane(int pane) {
        setFocusedSection(pane);
    }

    /** Cache key (and view tag) of a VOD category of the active source. */
    public final String vodCacheKey(Channel category) {
        return "vod_" + hashFileName(getActiveSourceId() + "|" + category.url);
    }

    /** Preference flag set once a category's full list was loaded and saved (CategoryLoadTask). */
    public final String vodCompleteKey(Channel category) {
        return categorySavedKey(category);
    }

    public final String fullCategoryKey(Channel category) {
        return vodCompleteKey(category);
    }

    /** True for portal categories whose rest can be loaded in the background. */
    public final boolean needsFullVodLoad(Channel category) {
        return category != null && category.url != null && category.url.startsWith("stalkercat://");
    }

    public final boolean canLoadFullCategory(Channel category) {
        return needsFullVodLoad(category);
    }

    /** File that keeps a category's rows between sessions (one channel line each). */
    public final File vodCacheFile(Channel category) {
        return new File(new File(getFilesDir(), "vod_categories"), hashFileName(categoryId(category)) + ".txt");
    }

    /** Key (title tag) under which the background full load of a category reports its rows. */
    public final String fullCategoryPath(Channel category) {
        return vodCacheKey(category);
    }

    /** Row of a category's subcategories above the grid (or nothing when it has none). */
    public final void buildSubcategoryBar(LinearLayout bar, Channel selected, ArrayList<Channel> subcategories) {
        bar.removeAllViews();
        if (subcategories == null) {
            return;
        }
        for (Channel sub : subcategories) {
            Button button = createButton(sub.name);
            if (sub == selected) {
                button.setTextColor(accentColor());
            }
            if (browserFrame != null && browserTitle != null) {
                button.setOnClickListener(new app.ui.MainClickListener(this, sub, sub.name, browserFrame, browserTitle, bar, 0));
            }
            bar.addView(button, new LinearLayout.LayoutParams(-2, dp(46)));
        }
    }

    /** The grid of a VOD category: subcategory bar, then its items with a notice. */
    public final void showVodGrid(android.widget.FrameLayout container, TextView title, LinearLayout bar, String name, ArrayList items, ArrayList<Channel> subcategories, String notice) {
        buildSubcategoryBar(bar, null, subcategories);
        showBrowserItems(container, title, bar, name, items, "movie", notice);
    }

    /** A category's items in the browser frame; remembered under the title's tag. */
    public final void showBrowserItems(android.widget.FrameLayout container, TextView title, LinearLayout bar, String name, ArrayList items, String type, String notice) {
        mediaBrowserGeneration = vodRequestId;
        catalogueGeneration = vodRequestId;
        browserFrame = container;
        browserTitle = title;
        Object tag = title.getTag();
        mediaPath = tag == null ? "" : String.valueOf(tag);
        if (tag != null && !items.isEmpty() && !(items instanceof app.ui.TaggedList) && !(items instanceof app.ui.SubtitleList)) {
            vodCache.put(String.valueOf(tag), new ArrayList(items));
        }
        if ("movie".equals(type) && !(items instanceof app.ui.TaggedList) && !(items instanceof app.ui.SubtitleList)) {
            items = chosenFilms(items);
        }
        showItemsPanel(container, title, bar, name, items, type, notice);
    }

    public final void showMediaBrowser(android.widget.FrameLayout container, TextView title, LinearLayout bar, String name, ArrayList items, String type, String notice) {
        showBrowserItems(container, title, bar, name, items, type, notice);
    }

    /** A fresh load of a category from the portal (CategoryLoadTask), with a spinner meanwhile. */
    public final void loadVodCategory(Channel category, android.widget.FrameLayout container, TextView title, LinearLayout bar, String tag) {
        int request = ++vodRequestId;
        browserFrame = container;
        browserTitle = title;
        title.setTag(tag);
        title.setText(category.name);
        container.removeAllViews();
        container.addView(new android.widget.ProgressBar(this), new android.widget.FrameLayout.LayoutParams(dp(44), dp(44), Gravity.CENTER));
        new Thread(new app.ui.CategoryLoadTask(this, request, category, true, container, title, bar, tag), "TV-vod-load-4085").start();
    }

    public final void reloadBrowserCategory(Channel category, android.widget.FrameLayout container, TextView title, LinearLayout bar, String tag) {
        vodCache.remove(tag);
        loadVodCategory(category, container, title, bar, tag);
    }

    /**
     * Media rows of a folder (files with their names, subfolders to depth, recursive when asked),
     * or the rows kept in a category cache file; of a file with more than 200 rows, the page of
     * 200 from row depth (a SubtitleList with the file and its row count).
     */
    public final ArrayList listMediaFiles(File file, int depth, boolean recursive) {
        if (file.isFile()) {
            // A long file is read a page at a time through its row index beside it (CatalogueIndex).
            try (app.background.net.CatalogueIndex index = new app.background.net.CatalogueIndex(file, new app.ui.MainActivityCallbacks(this, 5))) {
                int count = index.rowCount();
                if (depth == 0 && count <= 200) {
                    return readChannelFile(file);
                }
                app.ui.SubtitleList page = new app.ui.SubtitleList(file, depth, count);
                for (String line : index.loadPage(depth, 200)) {
                    Channel row = parseChannel(line);
                    if (row != null) {
                        page.add(row);
                    }
                }
                return page;
            } catch (java.io.IOException unreadable) {
                return readChannelFile(file);
            }
        }
        ArrayList<Channel> items = new ArrayList<>();
        File[] files = file.listFiles();
        if (files == null) {
            return items;
        }
        for (File entry : files) {
            if (entry.isHidden()) {
                continue;
            }
            if (entry.isDirectory()) {
                if (recursive && depth < 4) {
                    items.addAll(listMediaFiles(entry, depth + 1, true));
                } else {
                    Channel folder = new Channel(entry.getName(), android.net.Uri.fromFile(entry).toString());
                    folder.isCategory = true;
                    folder.type = "folder";
                    items.add(folder);
                }
            } else if (entry.getName().matches("(?i).*\\.(mp4|mkv|avi|mov|m4v|ts|webm|mp3|m4a|flac|ogg|wav|aac)$")) {
                Channel item = new Channel(entry.getName(), android.net.Uri.fromFile(entry).toString());
                item.type = entry.getName().matches("(?i).*\\.(mp3|m4a|flac|ogg|wav|aac)$") ? "audio" : "movie";
                item.group = file.getName();
                items.add(item);
            }
        }
        return items;
    }

    /** Folders first, then items by name. */
    public final void prepareMediaItems(ArrayList items) {
        java.util.Collections.sort(items, (a, b) -> {
            Channel x = (Channel) a;
            Channel y = (Channel) b;
            if (x.isCategory != y.isCategory) {
                return x.isCategory ? -1 : 1;
            }
            return String.valueOf(x.name).compareToIgnoreCase(String.valueOf(y.name));
        });
    }

    /** Path (title tag) of the browser list shown now; "" when none. */
    public final String currentMediaPath() {
        return mediaPath;
    }

    // Lists, logos and previews (BackgroundTask3).
    public int pendingSelection = -1;
    public ListView mainListView;
    public int currentTab;
    public String currentKey = "";
    public LinearLayout previewContainer;
    public final java.util.Map<String, Long> failedUntil = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.HashMap<String, ArrayList> logoWaiters = new java.util.HashMap<>();
    public final ExecutorService logoExecutor = Executors.newFixedThreadPool(2);

    /** Preference key of a stored item list. */
    public final String getListKey(String key) {
        return "saved_items_" + hashFileName(key);
    }

    /**
     * The items of a media browser key ("media_browser|source|type"): that type's rows of the
     * source's catalogue, else those stored under listKey (channel lines); empty when none.
     */
    public final ArrayList loadItems(String key, String listKey) {
        String[] parts = key.split("\\|", -1);
        if (parts.length == 3) {
            ArrayList items = filterItems(parts[2], channelsOf(parts[1]));
            JSONObject source = activeSource();
            if (items.isEmpty() && source != null && parts[1].equals(source.optString("id", "")) && "mac".equals(source.optString("type", ""))) {
                items = loadPortalCategories(source, parts[2]);
            }
            if (!items.isEmpty()) {
                return items;
            }
        }
        return readChannelFile(new File(new File(getFilesDir(), "item_lists"), listKey + ".txt"));
    }

    /** Stores a list of items under the list key of key. */
    public final void saveItems(String key, ArrayList items) {
        File dir = new File(getFilesDir(), "item_lists");
        dir.mkdirs();
        writeChannelFile(new File(dir, getListKey(key) + ".txt"), items);
    }

    private static void writeChannelFile(File file, ArrayList items) {
        File temp = new File(file.getPath() + ".tmp");
        try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(temp), java.nio.charset.StandardCharsets.UTF_8)) {
            for (Object item : items) {
                writer.write(channelLine((Channel) item));
                writer.write('\n');
            }
        } catch (java.io.IOException e) {
            temp.delete();
            return;
        }
        temp.renameTo(file);
    }

    /** Stores the channels of the live list in use. */
    public final void saveChannels(ArrayList channels) {
        String source = getCurrentSource();
        File dir = new File(getFilesDir(), "item_lists");
        dir.mkdirs();
        writeChannelFile(new File(dir, getListKey("channels|" + source) + ".txt"), channels);
        cacheChannels(source, channels);
    }

    /** Shows tab (0 groups, 1 grid, 2 channels, 3 list) and moves focus there. */
    public final void selectTab(int tab) {
        currentTab = tab;
        if (tab == 3 && mainListView != null) {
            mainListView.requestFocus();
        } else {
            focusColumn(tab);
        }
    }

    /** Marks view as the selected row (accent background); the one before loses it. */
    public final void highlightView(View view) {
        if (lastClickedView != null && lastClickedView != view) {
            clearFocusStyle(lastClickedView);
        }
        lastClickedView = view;
        if (view != null) {
            view.setBackground(roundedBackground(accentColor(), 9));
        }
    }

    /** A message text of size sp. */
    public final TextView createMessageView(int size, String text) {
        return makeText(size, text);
    }

    /** True while view still waits for the logo of key (its tag) and there is a source to load. */
    public final boolean canLoadLogo(TextView view, String key, String source) {
        return view != null && key != null && source != null && !source.isEmpty() && (view.getTag() == null || key.equals(view.getTag())) && !isDestroyed();
    }

    /** A logo that cannot be loaded: the view keeps its text, marked as without logo. */
    public final void showLogoFailed(TextView view, String reason) {
        view.setCompoundDrawables(null, null, null, null);
        view.setContentDescription(reason);
    }

    /** Key of a MAC portal account. */
    public static String macKey(String portal, String mac) {
        return serverBaseUrl(portal == null ? "" : portal.trim()).toLowerCase(Locale.ROOT) + "|" + (mac == null ? "" : mac.trim().toUpperCase(Locale.ROOT));
    }

    /** Key of a season (baseKey) of a series (title), read back by fetchSeries. */
    public static String makeSeriesKey(String baseKey, String title) {
        return (baseKey == null ? "" : baseKey) + "|" + (title == null ? "" : title);
    }

    /**
     * Episodes of one season of a portal series (get_ordered_list of the series id), each a
     * stalker:// row whose command is "seriesep:season:episode:cmd" (cmd URL-safe Base64).
     */
    public final ArrayList<Channel> fetchSeries(String portal, String mac, String password, String seriesKey, String seriesId, String cacheId) throws Exception {
        String season = seriesKey.substring(0, Math.max(0, seriesKey.indexOf('|')));
        String title = seriesKey.substring(seriesKey.indexOf('|') + 1);
        app.portal.StalkerClient client = stalkerClient(portal, mac, true);
        if (client.token.isEmpty() || client.endpoint.isEmpty()) {
            client.handshake();
        }
        ArrayList<Channel> episodes = new ArrayList<>();
        for (int page = 1; page <= 20; page++) {
            Object answer = client.call(client.endpoint, app.portal.PortalAuth.mapOf("type", "series", "action", "get_ordered_list", "movie_id", seriesId == null ? "" : seriesId, "season_id", "0", "episode_id", "0", "p", String.valueOf(page), "JsHttpRequest", "1-xml"), app.background.net.ThreadTimer.elapsed() + 15_000_000_000L);
            Object rows = answer instanceof java.util.Map ? ((java.util.Map) answer).get("data") : answer;
            if (!(rows instanceof java.util.List) || ((java.util.List) rows).isEmpty()) {
                break;
            }
            for (Object row : (java.util.List) rows) {
                if (!(row instanceof java.util.Map)) {
                    continue;
                }
                java.util.Map map = (java.util.Map) row;
                String seasonId = app.portal.StalkerClient.toText(map.get("id"));
                String seasonName = app.portal.StalkerClient.toText(map.get("name"));
                if (!season.isEmpty() && !season.equals(seasonId) && !season.equals(seasonName)) {
                    continue;
                }
                String cmd = android.util.Base64.encodeToString(app.portal.StalkerClient.toText(map.get("cmd")).getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
                Object numbers = map.get("series");
                if (!(numbers instanceof java.util.List)) {
                    continue;
                }
                for (Object number : (java.util.List) numbers) {
                    String episode = app.portal.StalkerClient.toText(number);
                    String record = portal + "\n" + mac + "\n" + password + "\nseriesep:" + seasonId + ":" + episode + ":" + cmd + "\nvod";
                    Channel item = new Channel(title + " • " + seasonName + " • E" + episode, "stalker://" + android.util.Base64.encodeToString(record.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP));
                    item.payload = item.url;
                    item.title = item.name;
                    item.type = "series";
                    item.mediaType = "vod";
                    item.isEpisode = true;
                    item.groupId = seriesId;
                    item.seriesId = seriesId;
                    episodes.add(item);
                }
            }
            Object total = answer instanceof java.util.Map ? ((java.util.Map) answer).get("total_items") : null;
            if (total == null || episodes.size() >= Integer.parseInt(app.portal.StalkerClient.toText(total).isEmpty() ? "0" : app.portal.StalkerClient.toText(total))) {
                break;
            }
        }
        return episodes;
    }

    /** Keeps a season's episodes for this session. */
    public final void cacheSeries(String key, ArrayList episodes) {
        vodCache.put(key, new ArrayList(episodes));
    }

    /** Cache key of a series' episodes. */
    public final String seriesCacheKey(String cacheId, Channel series) {
        return "series_" + hashFileName(cacheId + "|" + (series.altTitle == null || series.altTitle.isEmpty() ? series.title : series.altTitle) + "|" + series.url);
    }

    /** After a channel sync: the list shows the updated rows. */
    public static void fillList(MainActivity activity, ListView list, String listKey, ArrayList ordered, ArrayList channels) {
        if (activity.isDestroyed() || list == null || !list.isAttachedToWindow()) {
            return;
        }
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    // Settings buttons (MenuClickListener3).
    public boolean playbackActive;
    public boolean playbackStarted;
    public long playbackStartedAt;
    public Object playbackState;
    public Channel playingItem;
    public String playingTitle;
    public String playingGroup;
    public boolean playingLive;
    public Channel nextItem;
    public Channel previousItem;
    public View currentPanel;
    public String currentStreamKey;
    public View observedLayoutView;
    public View.OnLayoutChangeListener layoutListener;

    /** AI TITL • jezik: picks the language of AI subtitles. */
    public final void openHelp() {
        String[] codes = app.ui.LanguageUtils.supportedLanguages;
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = "system".equals(codes[i]) ? "Jezik aplikacije" : app.ui.LanguageUtils.displayName(codes[i]);
        }
        new app.ui.StyledAlertBuilder(this).setTitle("AI TITL • jezik").setItems(names, (dialog, which) -> {
            prefs.edit().putString("ai_subtitle_language_v4110", "system".equals(codes[which]) ? "" : codes[which]).apply();
            settingsRevision++;
            showToast("AI titlovi: " + names[which]);
        }).show();
    }

    /** Otvori EPG vodič. */
    public final void showPageActions() {
        openEpg();
    }

    /** AI TITL • rod govornika: the speaker's gender for this film's subtitles. */
    public final void showDataOptions() {
        new app.ui.StyledAlertBuilder(this).setTitle("AI TITL • rod govornika")
                .setItems(new String[]{"Automatski", "Ženski govornik", "Muški govornik"}, new app.ui.DialogActionListener(this, 4))
                .show();
    }

    /** Ažuriraj kopiju sada: the backup in the chosen folder is written now. */
    public final void openSourceSetup(boolean now) {
        if (now) {
            runExternalBackup();
        } else {
            transferBackup(true);
        }
    }

    // Player frame, controls and keys (PlayerLayoutTask, KeyHandler2, ControlTouchListener, ProgressSeekListener).
    public boolean layoutReady;
    public View playerHost;
    public View playerSurface;
    public View activeView;
    public View touchView;
    public View controlsBar;
    public final ArrayList<View> controlViews = new ArrayList<>();
    public int controlIndex;
    public boolean seekActive;
    public long seekStartedAt;
    public Channel currentItem;
    /** The player's progress bar and its time label (showPlayer). */
    public android.widget.SeekBar seekBar;
    public TextView seekTimeLabel;

    public final boolean isPlayerAttached() {
        return player != null;
    }

    public final boolean isReady() {
        return layoutReady && playerHost != null && !isFinishing();
    }

    /** Puts the player's host view into frame, which becomes the player container. */
    public final void attachPlayerLayout(android.widget.FrameLayout frame) {
        if (playerHost == null) {
            return;
        }
        if (playerHost.getParent() != frame) {
            if (playerHost.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerHost.getParent()).removeView(playerHost);
            }
            frame.addView(playerHost, 0, new android.widget.FrameLayout.LayoutParams(-1, -1));
        }
        playerContainer = frame;
        layoutReady = true;
    }

    /** Puts the video surface into the host view. */
    public final void bindPlayer(View host, View surface) {
        if (!(host instanceof ViewGroup) || surface == null || surface.getParent() == host) {
            return;
        }
        if (surface.getParent() instanceof ViewGroup) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        ((ViewGroup) host).addView(surface, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    /** The frame takes focus and its D-pad keys move over the controls. */
    public final void setupLayout(android.widget.FrameLayout frame) {
        playerContainer = frame;
        frame.setFocusable(true);
        frame.setFocusableInTouchMode(true);
        frame.setOnKeyListener(new app.ui.KeyHandler2(this, frame, 0));
    }

    public final void focusPlayer() {
        if (playerContainer != null) {
            playerContainer.requestFocus();
        }
        showControls();
        scheduleControlsHide();
    }

    public final void showControls() {
        handler.removeCallbacks(hideControlsTask);
        if (controlsBar != null) {
            controlsBar.setVisibility(View.VISIBLE);
        }
        long duration = player == null ? 0L : player.getDurationMs();
        if (seekBar != null && duration > 0L) {
            long position = player.getCurrentPosition();
            seekBar.setProgress((int) (position * 1000L / duration));
            seekTimeLabel.setText(formatDuration(position) + " / " + formatDuration(duration));
        }
    }

    /** The controls hide 5 s after the last key or touch (hideControlsTask, held off while the progress is dragged). */
    public final void scheduleControlsHide() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000L);
    }

    /** CH+ / CH-: plays the next or previous channel of the live list in use. */
    public final void switchChannel(int step) {
        ArrayList list = currentLiveChannels;
        if (list == null || list.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < list.size() && index < 0; i++) {
            index = channelId((Channel) list.get(i)).equals(channelId(currentChannel)) ? i : -1;
        }
        int size = list.size();
        int next = index < 0 ? 0 : ((index + step) % size + size) % size;
        Channel channel = (Channel) list.get(next);
        currentItem = channel;
        playChannel(channel);
    }

    // Audio and subtitle track choice (TrackSelectionTask).
    public boolean subtitleChoiceLocked;
    /** Subtitle files loaded from outside the stream (their track is labelled "Učitani titl"). */
    public final ArrayList externalSubtitles = new ArrayList();

    /** Tracks are chosen by the user while a track dialog is open. */
    public final boolean isAutoTrackSelectionBlocked() {
        return dialogOpen;
    }

    /** Preference key of the audio language chosen for an item, "" without one. */
    public static String audioPreferenceKey(Channel item) {
        return item == null ? "" : "audio_lang_" + hashFileName(identityOf(item));
    }

    /** Preference key of the subtitle language chosen for an item (as the subtitle picker stores it). */
    public static String subtitlePreferenceKey(Channel item) {
        return subtitlePrefKey(item);
    }

    /** Language of the player (device) for "player" audio mode. */
    public final String playerLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The app's language code. */
    public final String appLanguage() {
        return app.ui.LanguageUtils.savedLanguage(this);
    }

    /** Normalized language of a track, "" when it has none. */
    public static String trackLanguage(L.q_2 format) {
        return format == null || format.d == null ? "" : app.audio.mpeg.LanguageCodes.normalizeLanguage(format.d);
    }

    /**
     * New tracks: subtitles count as on when a text track is selected or a loaded subtitle file is
     * shown over the picture; the track info is refreshed.
     */
    public final void handleTracksChanged(L.e0_2 tracks, boolean userChoice) {
        if (tracks == null) {
            return;
        }
        boolean selected = false;
        j3.C_2 iterator = tracks.a.listIterator(0);
        while (iterator.hasNext()) {
            L.d0_2 group = (L.d0_2) iterator.next();
            if (group.b.c != 3) {
                continue;
            }
            for (int i = 0; i < group.a; i++) {
                selected |= group.e[i];
            }
        }
        if (userChoice) {
            subtitleChoiceLocked = true;
        }
        subtitlesEnabled = selected || customSubtitles;
        updateTrackInfo();
    }

    /** After a subtitle track change: the subtitle state is applied and the track info refreshed. */
    public final void updateSubtitleIndicator(boolean forced) {
        applySubtitleState(forced);
        updateTrackInfo();
    }

    // AI subtitle translation (TranslationResultTask).
    public int translationRequestId;
    public boolean translationInFlight;
    public boolean aiSubtitlesEnabled;
    public boolean translationFailureShown;
    public String sourceLanguage = "";
    public String lastLanguageSample = "";
    public String candidateLanguage = "";
    public int candidateLanguageCount;
    public boolean sourceLanguageConfirmed;
    public int subtitleSequence;
    public String currentSubtitleText = "";
    public String queuedSubtitleText = "";
    public long subtitleDisplayDeadline;
    private static volatile String lastTranslation = "";

    /** What translations are made for: the AI subtitle target language (see TextGenderAdjuster). */
    public final String currentMediaId() {
        return getSubtitleLanguage();
    }

    /** True while the player is going away. */
    public final boolean isPlayerClosing() {
        return uiClosing || player == null;
    }

    public static void rememberTranslation(String text) {
        lastTranslation = text;
    }

    /** A short status line over the screen. */
    public final void showStatus(String message) {
        if (statusHintView != null && statusHintView.isAttachedToWindow()) {
            statusHintView.setText(message);
            statusHintView.setVisibility(View.VISIBLE);
        } else {
            showToast(message);
        }
    }

    /** Translates a subtitle line (from the cache, or by the assistant in the background). */
    public final void translateSubtitle(String text) {
        if (!aiSubtitlesEnabled || text == null || text.trim().isEmpty()) {
            return;
        }
        // The line now shown; a translation is shown only for it, and only while it can still be read.
        currentSubtitleText = text;
        subtitleSequence++;
        subtitleDisplayDeadline = SystemClock.elapsedRealtime() + 9000L;
        String target = getSubtitleLanguage();
        String key = target + "|" + text;
        String cached;
        synchronized (translationCache) {
            cached = translationCache.get(key);
        }
        if (cached != null) {
            rememberTranslation(cached);
            runOnUiThread(new app.ui.MainActivityTask3(this, cached, 9));
            return;
        }
        if (translationInFlight) {
            queuedSubtitleText = text;
            return;
        }
        translationInFlight = true;
        int request = ++translationRequestId;
        backgroundExecutor.execute(new app.ui.TextGenderAdjuster(this, text, "", target, false, null, movieSubtitleMode, request, key, subtitleSequence));
    }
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
    public int subtitleChangeCount;
    public boolean subtitlesEnabled;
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
    /** The running player's buffer and position; -1 without a player. */
    public final PlaybackStats playbackStats = new PlaybackStats() {
        public long getBufferedMs() {
            return player == null ? -1L : player.R();
        }

        public long getPositionMs() {
            return player == null ? -1L : player.H();
        }
    };

    /** A pager of channel pages whose current page can be shown again. */
    public interface ChannelPager {
        int currentItem();
    }

    /** Buffer and position of the running playback. */
    public interface PlaybackStats {
        long getBufferedMs();

        long getPositionMs();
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
        if (channel != null) {
            // NEDAVNO: the last 30 started items, the newest first.
            JSONArray recent = new JSONArray();
            try {
                recent.put(new JSONObject(channelLine(channel)));
                JSONArray stored = new JSONArray(prefs.getString("recent_items", "[]"));
                for (int i = 0; i < stored.length() && recent.length() < 30; i++) {
                    JSONObject item = stored.optJSONObject(i);
                    if (item != null && !String.valueOf(identityOf(channel)).equals(identityOf(channelFromJson(item)))) {
                        recent.put(item);
                    }
                }
            } catch (org.json.JSONException ignored) {
            }
            prefs.edit().putString("recent_items", recent.toString()).apply();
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
        // The title overlay clears after 4 s unless a newer title took its place (ClearTitleTask).
        titleView = label;
        handler.postDelayed(new app.ui.ClearTitleTask(++titleToken, this, false), 4000L);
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
        applyVideoQuality(player);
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

    /** A media item for url, typed and with its stream helpers as buildMediaItem makes it. */
    public final mediaitem.LoadResult createMediaItem(String url) {
        return (mediaitem.LoadResult) buildMediaItem(url);
    }

    /** A media source for url from the player's own media source factory (createPlayer). */
    public final source.MediaSource buildMediaSource(String url) {
        return ((k0.B_2) player.mediaSourceFactory).e((L.D_2) createMediaItem(url));
    }

    public final String userAgent() {
        String agent = prefs.getString("user_agent", "");
        return agent == null || agent.trim().isEmpty() ? "Mozilla/5.0 (Linux; Android) AIPlayer" : agent.trim();
    }

    /** Headers every stream request sends. */
    public final java.util.HashMap buildRequestHeaders() {
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        app.ui.ChannelEntry device = currentDeviceProfile();
        headers.put("User-Agent", device != null ? device.logoUrl : userAgent());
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

    /**
     * Asks the source for a fresh VOD link as a play does (portal rows through the portal); the
     * result, or null when none came, completes callback's renewal.
     */
    public final void renewVodStream(Channel channel, billing.callback.HttpResponse callback) {
        vodRenewalPending = true;
        // The new link is taken only while the stream that asked for it still plays.
        final int generation = playbackGeneration;
        resolveStream(channel, requestGeneration, "renew", new app.ui.StringCallback() {
            @Override
            public void onValue(String url) {
                runOnUiThread(new app.player.PlayerTaskRunnable(callback, generation, channel, callback.deferred, url, 7));
            }

            @Override
            public void onError(String message) {
                onValue(null);
            }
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
        customSubtitles = false;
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

    /** How many channels have guide data (a loaded schedule). */
    public final int countChannels(ArrayList channels) {
        int count = 0;
        for (Object entry : channels) {
            Channel channel = (Channel) entry;
            if (scheduleCache.get(channelKey(channel)) != null && !scheduleCache.get(channelKey(channel)).isEmpty()) {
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
        channelViews.clear();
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
        int index = listItems.size();
        row.setOnClickListener(v -> playChannel(channel));
        row.setOnLongClickListener(v -> {
            toggleFavorite(channel);
            return true;
        });
        // The RED key opens TV UNAZAD of a channel with an archive; the D-pad moves along the rows.
        row.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_PROG_RED || !supportsArchive(channel)) {
                return new app.ui.RemoteKeyHandler(this, index).onKey(v, keyCode, event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                openCatchupScreen(channel);
            }
            return true;
        });
        list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
        listItems.add(row);
        channelViews.add(row);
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

    /** Binds the shown rows first..first+count-1 of channels again (their programme now and next). */
    public final void refreshVisibleChannels(ArrayList channels, int first, int count, ListView listView) {
        int last = Math.min(channels.size(), first + count) - 1;
        int shownFirst = listView.getFirstVisiblePosition();
        for (int i = Math.max(0, first); i <= last; i++) {
            View row = listView.getChildAt(i - shownFirst);
            if (row != null) {
                listView.getAdapter().getView(i, row, listView);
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
        return prefs.getLong("resume_" + hashFileName(item.url == null ? "" : item.url), 0L);
    }

    /** Shows a live section (channels by group) in the content container. */
    public final void showSection(java.util.LinkedHashMap<String, ArrayList> section) {
        contentContainer.removeAllViews();
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        listItems.clear();
        channelViews.clear();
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
    // -- channel rows: logos, numbers, programmes, order --

    /** Background of a logo that has not loaded (yet). */
    public int placeholderColor = Color.rgb(24, 24, 28);
    /** When each title was last watched (identityOf → epoch ms), for the "recent first" order. */
    public static final java.util.Map<String, Long> WATCHED_AT = new java.util.concurrent.ConcurrentHashMap<>();

    /** Colour of the focus frame of a row's controls. */
    public final int focusColor() {
        return accentColor();
    }

    /** The channel's logo into view; rows reuse views, so a late answer for another channel is dropped. */
    public final void loadLogo(android.widget.ImageView view, Channel channel) {
        String url = channel == null ? null : (channel.logo != null && !channel.logo.isEmpty() ? channel.logo : channel.posterUrl);
        view.setTag(url);
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            view.setImageDrawable(null);
            return;
        }
        android.graphics.Bitmap cached = bitmapCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        backgroundExecutor.execute(() -> {
            android.graphics.Bitmap bitmap = null;
            try {
                java.net.URLConnection connection = openConnection(url);
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(8000);
                try (java.io.InputStream in = connection.getInputStream()) {
                    bitmap = android.graphics.BitmapFactory.decodeStream(in);
                }
            } catch (Exception ignored) {
            }
            if (bitmap == null) {
                return;
            }
            bitmapCache.put(url, bitmap);
            android.graphics.Bitmap shown = bitmap;
            handler.post(() -> {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(shown);
                }
            });
        });
    }

    /** A list row's icon: the logo over the placeholder colour. */
    public final void bindIcon(android.widget.ImageView view, Channel channel) {
        view.setBackgroundColor(placeholderColor);
        loadLogo(view, channel);
    }

    /** True when the channel offers TV archive (catch-up). */
    public final boolean hasArchive(Channel channel) {
        return channel != null && supportsArchive(channel);
    }

    /** The programme on air now, null when the guide has none. */
    public final app.ui.ArchiveRange currentProgram(Channel channel) {
        return channel == null ? null : getCurrentProgram(channel);
    }

    /** The programme after the one on air now, null when the guide has none. */
    public final app.ui.ArchiveRange nextProgram(Channel channel) {
        app.ui.ArchiveRange now = currentProgram(channel);
        if (now == null) {
            return null;
        }
        app.ui.ArchiveRange next = null;
        for (Object entry : loadSchedule(channel)) {
            app.ui.ArchiveRange range = (app.ui.ArchiveRange) entry;
            if (range.start >= now.end && (next == null || range.start < next.start)) {
                next = range;
            }
        }
        return next;
    }

    /** A channel number as an int; -1 when text is not a number. */
    public static int channelNumber(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The digits of a channel number ("012." → "12"); "" when it has none. */
    public static String normalizeNumber(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }

    /** A row's place in its provider's list (its numeric id); -1 when it has none. */
    public static int sortPosition(Channel channel) {
        return channel == null ? -1 : channelNumber(normalizeNumber(channel.id));
    }

    /** When the title was last watched (epoch ms), 0 when never. */
    public static long lastWatched(Channel channel) {
        String key = identityOf(channel);
        Long at = key == null ? null : WATCHED_AT.get(key);
        return at == null ? 0L : at;
    }

    // -- live lists: groups, the last channel, the side panel --

    /** Row of the results dialog (and its group list) that has the focus. */
    public int categoryIndex;
    /** The channels the side panel pages through. */
    public ArrayList panelItems = new ArrayList();

    /** Remembers the live group and channel opened last, for "continue watching" at start. */
    public final void saveLastChannel(String group, Channel channel) {
        if (channel == null) {
            return;
        }
        String key = channelKey(channel);
        WATCHED_AT.put(key, System.currentTimeMillis());
        lastChannelKey = key;
        prefs.edit().putString("last_live_source", channel.sourceId != null && !channel.sourceId.isEmpty() ? channel.sourceId : currentSourceId()).putString("last_live_group", group == null ? "" : group).putString("last_live_channel", key).apply();
    }

    /** Marks channel's row as the chosen one in the channel column. */
    public final void highlightChannel(Channel channel) {
        String key = channelKey(channel);
        lastChannelKey = key;
        for (View view : channelViews) {
            view.setActivated(false);
        }
        View row = key == null ? null : findChannelView(key);
        if (row != null) {
            row.setActivated(true);
            refreshItemState(row);
        }
    }

    /** A group whose channels are not loaded yet: its channels from the source's list. */
    public final void openGroup(String group, Channel parent) {
        String sourceId = parent != null && parent.sourceId != null && !parent.sourceId.isEmpty() ? parent.sourceId : currentSourceId();
        ArrayList<Channel> items = new ArrayList<>();
        for (Channel channel : channelsOf(sourceId)) {
            if (group != null && group.equals(channel.group)) {
                items.add(channel);
            }
        }
        if (items.isEmpty()) {
            showToast("Grupa " + group + " je prazna");
            return;
        }
        showGroupItems(parent, group, items);
    }

    /** The channels of a group as the channel list. */
    public final void showGroupItems(Channel parent, String group, ArrayList<Channel> items) {
        currentLiveGroup = group;
        currentLiveChannels = items;
        showChannelList(group, items);
    }

    /** The side panel for one item: its name and details, paging to the neighbours of panelItems. */
    public final void showItemPanel(LinearLayout panel, Channel channel, String sourceId) {
        panel.removeAllViews();
        int index = panelItems.indexOf(channel);
        TextView title = makeText(18, channel.title != null && !channel.title.isEmpty() ? channel.title : channel.name);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        panel.addView(title, new LinearLayout.LayoutParams(-1, -2));
        String about = channel.info != null && !channel.info.trim().isEmpty() ? channel.info.trim() : (channel.group == null ? "" : channel.group);
        app.ui.ArchiveRange now = currentProgram(channel);
        if (now != null) {
            about = formatTime(now.start) + "–" + formatTime(now.end) + "  " + now.title + (about.isEmpty() ? "" : "\n" + about);
        }
        TextView details = makeText(13, about);
        details.setTextColor(Color.LTGRAY);
        panel.addView(details, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (index > 0) {
            Button previous = createButton("◀");
            previous.setOnClickListener(new app.ui.ItemClickListener(this, panel, index, sourceId, 0));
            buttons.addView(previous, new LinearLayout.LayoutParams(dp(64), dp(48)));
        }
        Button play = createButton("▶ Pokreni");
        play.setOnClickListener(v -> playChannel(channel));
        buttons.addView(play, new LinearLayout.LayoutParams(dp(160), dp(48)));
        if (index >= 0 && index + 1 < panelItems.size()) {
            Button next = createButton("▶▶");
            next.setOnClickListener(new app.ui.ItemClickListener(this, panel, index, sourceId, 1));
            buttons.addView(next, new LinearLayout.LayoutParams(dp(64), dp(48)));
        }
        panel.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        // While a list is browsed (SelectionListener) focus stays on it; its DPAD right
        // (ListKeyListener2) moves focus to this button.
        panel.setTag(play);
        if (!(getWindow().getDecorView().findFocus() instanceof ListView)) {
            play.requestFocus();
        }
    }

    /** Long press on a channel: play, favourite on/off, archive. */
    public final void showChannelMenu(Channel channel) {
        boolean archive = hasArchive(channel);
        String[] actions = archive ? new String[]{"Pokreni", isFavorite(channel) ? "Ukloni iz favorita" : "Dodaj u favorite", "TV unazad"} : new String[]{"Pokreni", isFavorite(channel) ? "Ukloni iz favorita" : "Dodaj u favorite"};
        new app.ui.StyledAlertBuilder(this).setTitle(channel.name).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                playChannel(channel);
            } else if (which == 1) {
                toggleFavorite(channel);
            } else {
                showDatePicker(channel, 0, new app.ui.HourPickerConsumer(0, this, channel));
            }
        }).setNegativeButton("Odustani", null).show();
    }

    /** Live TV at start: the last live group, its last channel playing. */
    public final void showLiveStartup() {
        String source = prefs.getString("last_live_source", "");
        String key = prefs.getString("last_live_channel", "");
        openCategory("live", "UŽIVO TV");
        if (source == null || source.isEmpty() || key == null || key.isEmpty()) {
            return;
        }
        for (Channel channel : channelsOf(source)) {
            if (key.equals(channelKey(channel))) {
                highlightChannel(channel);
                playChannel(channel);
                return;
            }
        }
    }

    /** LISTE: the saved lists. */
    public final void showOverview() {
        openPlaylists();
    }

    // -- playback: channel, archive, tracks, subtitles --

    /** Set while a seek into the archive waits for its dialog. */
    public boolean seekPending;
    /** The stream of a pending open waits for its link (PlaybackErrorTask). */
    public boolean pendingOpen;
    public Channel pendingItem;
    /** Set after a 503 so the next retry asks for a fresh link (PlaybackRetryTask 1). */
    public boolean zapGuard;
    /** Request id of the stream resolution running on this thread (FallbackRunnable). */
    public final ThreadLocal<Integer> streamRequestId = new ThreadLocal<>();
    /** Last seek of the progress bar: position, position still to reach, when. */
    public long lastSeekPosition;
    public long pendingSeekPosition;
    public long lastSeekAt;
    /** Hides the player controls (posted after the last key). */
    public final Runnable hideControlsTask = () -> {
        if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
        }
    };
    /** Track selection of the player; made with it. */
    public n0.p_2 trackSelector;
    /** The track chosen for AI translation; applied when the channel restarts. */
    public L.Z_2 selectedTrackOption;
    /** Subtitle cues shown now, their generation, and whether the track is Serbian under a South Slavic UI. */
    public java.util.List subtitleCues = java.util.Collections.EMPTY_LIST;
    public int subtitleGeneration;
    public boolean serbianSubtitle;

    /** Plays a channel (or a title) picked from a list. */
    public final void playChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        WATCHED_AT.put(identityOf(channel), System.currentTimeMillis());
        // VANJSKI PLAYER (settings): 1 asks each time (ChoiceClickListener 0), 2 always opens externally.
        int external = prefs.prefs.getInt("external_player_mode", 0);
        if (external == 1) {
            new app.ui.StyledAlertBuilder(this).setTitle(channel.name)
                    .setItems(new String[] {"Interni Aurora player", "Vanjski player"}, new app.ui.ChoiceClickListener(0, this, channel))
                    .show();
            return;
        }
        if (external == 2) {
            openExternally(channel, new app.ui.PlayerCallback(1, this, channel));
            return;
        }
        runAfterAd(() -> playItem(channel));
    }

    public app.ui.InterstitialAdManager adManager;

    /**
     * Runs task at once where no ad may be shown (TV, licensed); else after the consent request
     * (the first time) or the ad, through DispatchRunnable 27, which clears the pending state.
     */
    public final void runAfterAd(Runnable task) {
        if (adManager == null) {
            adManager = new app.ui.InterstitialAdManager(this);
        }
        if (!adManager.canShowAd()) {
            task.run();
            return;
        }
        if (rewardPending) {
            return;
        }
        rewardPending = true;
        pendingReward = task;
        app.tasks2.DispatchRunnable next = new app.tasks2.DispatchRunnable(27, this, task);
        if (adManager.allowed) {
            adManager.showThen(next);
        } else {
            adManager.requestConsent(next);
        }
    }

    /** Plays channel again from its start (after a track choice). */
    public final void restartChannel(Channel channel) {
        if (channel != null) {
            playItem(channel);
        }
    }

    /** A fresh portal link for channel is asked for by task (PlaybackRetryTask), off the UI thread. */
    public final void createLink(Channel channel, Runnable task) {
        if (channel != null && channel == currentChannel) {
            backgroundExecutor.execute(task);
        }
    }

    /**
     * A programme of the archive: its URLs (Xtream timeshift, the M3U template or the Stalker
     * archive link) are resolved off the UI thread (BackgroundTask 3) and the first plays
     * (BackgroundTask 5, then 8).
     */
    public final void playArchive(Channel channel, app.ui.ArchiveRange range) {
        int generation = catchupGeneration;
        String listId = activeListId();
        backgroundExecutor.execute(new app.ui.BackgroundTask(this, generation, listId, channel, range,
                new app.ui.Playback.TextCallback(this, generation, listId, channel, range), 3));
    }

    /** The archive from time on (the pickers' choice): a programme from time until now. */
    public final void playCatchup(Channel channel, long time) {
        app.ui.ArchiveRange range = new app.ui.ArchiveRange();
        range.title = formatTime(time);
        range.start = time;
        range.end = Math.max(time + 60000L, System.currentTimeMillis());
        playArchive(channel, range);
    }

    /**
     * TV UNAZAD of channel: the past programmes of today load in the background (EpgDayLoader)
     * and BackgroundTask 1 shows them with the day and time pickers.
     */
    public final void openCatchupScreen(Channel channel) {
        currentScreen = "catchup";
        LinearLayout screen = buildScreen("TV", false, true);
        setHeader("TV UNAZAD • " + channel.name, "Učitavanje…");
        setContentView(screen);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        backgroundExecutor.execute(new app.ui.EpgDayLoader(this, channel, day.getTimeInMillis(), ++catchupGeneration, activeListId()));
    }

    /** Days to open the archive on: 30 a page from offsetDays back, then newer/older pages. */
    public final void showDatePicker(Channel channel, int offsetDays, java.util.function.LongConsumer callback) {
        ArrayList<String> labels = new ArrayList<>();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE dd.MM.yyyy", Locale.getDefault());
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -offsetDays);
        for (int i = 0; i < 30; i++) {
            labels.add(offsetDays == 0 && i == 0 ? "Danas" : (offsetDays == 0 && i == 1 ? "Jučer" : format.format(day.getTime())));
            day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        if (offsetDays > 0) {
            labels.add("◀ Novije");
        }
        labels.add("Starije ▶");
        new app.ui.StyledAlertBuilder(this).setTitle("Odaberi dan • " + channel.name).setItems(labels.toArray(new String[0]), new app.ui.DateOffsetDialogListener(this, 30, offsetDays, callback, channel)).setNegativeButton("Odustani", null).show();
    }

    /** True while the player plays or buffers a stream. */
    public final boolean hasActivePlayback() {
        if (player == null) {
            return false;
        }
        int state = player.getPlaybackState();
        return player.isPlaying() || state == 2 || state == 3;
    }

    /** A resolved stream URL is played (PlaybackErrorTask). */
    public static void onStreamResolved(MainActivity activity, String url) {
        if (url != null && !url.isEmpty()) {
            activity.playUrl(url);
        }
    }

    /** The item whose link was awaited is shown full screen once its stream plays. */
    public final void openPendingItem() {
        Channel item = pendingItem;
        pendingItem = null;
        if (item != null && item == currentItem) {
            enterFullscreen();
        }
    }

    /** Resolves the stream of item: portal rows through the portal, others directly; the answer goes to callback. */
    public final void resolveStream(Channel item, int requestId, String reason, app.ui.StringCallback callback) {
        if (reason != null && reason.endsWith(" fallback fallback")) {
            callback.onError("Stream nije dostupan");
            return;
        }
        if (item.payload != null && item.payload.startsWith("stalker://")) {
            backgroundExecutor.execute(new app.ui.StreamResolveTask(this, true, requestId, item, item.group, callback));
            return;
        }
        backgroundExecutor.execute(new app.ui.FallbackRunnable(this, requestId, item, reason, callback, 2));
    }

    /** The stream URL of a direct item, after its redirects; null when it has none. */
    public final String fetchStreamUrl(Channel item) throws java.io.IOException {
        String url = item.url;
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) openConnection(url);
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Range", "bytes=0-0");
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code);
            }
            return connection.getURL().toString();
        } finally {
            connection.disconnect();
        }
    }

    /** The other stream form of an Xtream live channel (.ts ↔ .m3u8); null when there is none. */
    public final String fetchBackupStreamUrl(Channel item) {
        String url = item.url;
        if (url == null || !url.contains("/live/")) {
            return null;
        }
        if (url.endsWith(".ts")) {
            return url.substring(0, url.length() - 3) + ".m3u8";
        }
        if (url.endsWith(".m3u8")) {
            return url.substring(0, url.length() - 5) + ".ts";
        }
        return null;
    }

    /** Key under which the audio language chosen for a title is saved; "" for no title. */
    public static String audioPrefKey(Channel channel) {
        String key = identityOf(channel);
        return key == null ? "" : "audio_lang_" + hashFileName(key);
    }

    /** Key under which the subtitle choice for a title is saved ("off", "und" or a code); "" for no title. */
    public static String subtitlePrefKey(Channel channel) {
        String key = identityOf(channel);
        return key == null ? "" : "subtitle_lang_" + hashFileName(key);
    }

    /** Language of a format, "" when it has none. */
    public static String trackLanguage(app.format.TrackFormat format) {
        return format == null || format.language == null ? "" : format.language;
    }

    /** The app's language. */
    public final String uiLanguage() {
        return app.ui.LanguageUtils.savedLanguage(this);
    }

    /** Makes entry the one track of its type (1 audio, 3 text). */
    public final void selectTrack(app.ui.SlotEntry entry, int type) {
        if (trackSelector == null || entry == null) {
            return;
        }
        n0.j_2 builder = new n0.j_2(trackSelector.d());
        builder.i(type, false);
        builder.d(type);
        builder.e(new L.Z_2(entry.trackGroup.mediaGroup, entry.index));
        trackSelector.h(new n0.k_2(builder));
    }

    /** The subtitle view follows subtitlesEnabled; announce says so. */
    public final void applySubtitleState(boolean announce) {
        if (playerView != null && playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(subtitlesEnabled ? View.VISIBLE : View.GONE);
        }
        if (announce) {
            showToast(subtitlesEnabled ? "Titl uključen" : "Titl isključen");
        }
    }

    /** The player's tracks changed by a choice: the player's panels show them. */
    public final void applyTracks(L.e0_2 tracks, L.e_2 source) {
        if (tracks != null && source != null) {
            updateTrackInfo();
        }
    }

    /** The track labels of the player show the current choice. */
    public final void updateTrackInfo() {
        updatePlayerUi();
    }

    /**
     * The "video_quality" setting on the player's track selection: 0 automatic, 480p, 720p, 1080p, 4 unlimited.
     * Automatic quality goes down by the steps the bandwidth samples took (switchQuality, the headroom level).
     */
    public final void applyVideoQuality(n0.PlayerTrackControl target) {
        if (target == null || trackSelector == null) {
            return;
        }
        int[] limits = {Integer.MAX_VALUE, 2000000, 4000000, 8000000, Integer.MAX_VALUE};
        int quality = Math.max(0, Math.min(limits.length - 1, prefs.getInt("video_quality", 0)));
        int step = Math.max(autoQualityStep, bitrateMonitor.level / 5);
        quality = quality == 0 && autoQualityEnabled && step > 0 ? limits.length - 1 - step : quality;
        tracks.ParamsBuilder builder = new tracks.ParamsBuilder(trackSelector.getParameters());
        builder.maxVideoBitrate = limits[quality];
        trackSelector.setParameters(builder.build());
    }

    /** A subtitle file for channel's film, when it is still the one asked for: it becomes the subtitle shown. */
    public final void loadSubtitle(String path, Channel channel, int requestId) {
        if (channel != currentChannel || requestId != subtitleRequestId || path == null) {
            return;
        }
        subtitlePath = path;
        subtitlesEnabled = true;
        ++subtitleGeneration;
        subtitleCues = java.util.Collections.EMPTY_LIST;
        // The file is read and its cues shown over the player (MainTaskRunnable 2, then 3).
        subtitleExecutor.execute(new app.dispatch2.MainTaskRunnable(this, subtitleGeneration, channel, path, playbackSession));
    }

    /** Plays channel (the current one) with the subtitle of subtitlePath (PlaybackTask reloads the stream with it). */
    public final void playWithSubtitle(Channel channel) {
        new app.ui.PlaybackTask(1, this, channel).run();
        applySubtitleState(false);
    }

    /** A subtitle found while the film plays: the stream is reloaded with it where it is. */
    public static void applySubtitle(MainActivity activity, String path) {
        activity.loadSubtitle(path, activity.currentChannel, activity.subtitleRequestId);
        activity.playWithSubtitle(activity.currentChannel);
        activity.showToast("Titl učitan");
    }

    // -- series --

    /** The episodes of a series kept for this session, by episodeCacheKey. */
    public final void cacheEpisodes(String key, ArrayList episodes) {
        tempCache.put(key, episodes);
    }

    /** Key of a series' episodes: source (the series' own when null) and series. */
    public final String episodeCacheKey(String sourceId, Channel series) {
        String source = sourceId != null ? sourceId : (series.sourceId == null ? "" : series.sourceId);
        return "episodes|" + source + "|" + identityOf(series);
    }

    /** The episodes of a Stalker portal's series (portal, MAC, series cmd, series id, its group and id). */
    public final ArrayList loadStalkerEpisodes(String portal, String mac, String cmd, String seriesId, String group, String id) throws Exception {
        JSONObject source = null;
        JSONArray sources = loadSavedSources();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject candidate = sources.optJSONObject(i);
            if (candidate != null && portalBaseUrl(candidate).equals(serverBaseUrl(portal)) && mac.equalsIgnoreCase(candidate.optString("mac_address", ""))) {
                source = candidate;
                break;
            }
        }
        if (source == null) {
            source = new JSONObject().put("mac_portal", portal).put("mac_address", mac);
        }
        String base = portalBaseUrl(source);
        String upperMac = mac.toUpperCase(Locale.US);
        String key = base + "|" + upperMac;
        String[] session = portalSessions.get(key);
        if (session == null) {
            session = portalHandshake(source);
        }
        Object answer = portalCall(session[0], key, upperMac, session[1], app.portal.PortalAuth.mapOf("type", "series", "action", "get_ordered_list", "movie_id", seriesId, "season_id", "0", "episode_id", "0", "p", "1", "JsHttpRequest", "1-xml"), 30000);
        if (answer instanceof java.util.Map && ((java.util.Map) answer).get("data") instanceof java.util.List) {
            answer = ((java.util.Map) answer).get("data");
        }
        ArrayList<Channel> episodes = new ArrayList<>();
        if (!(answer instanceof java.util.List)) {
            return episodes;
        }
        for (Object row : (java.util.List) answer) {
            if (!(row instanceof java.util.Map)) {
                continue;
            }
            java.util.Map season = (java.util.Map) row;
            String seasonId = String.valueOf(season.get("id"));
            String seasonName = season.get("name") == null ? seasonId : String.valueOf(season.get("name"));
            String seasonCmd = season.get("cmd") == null ? cmd : String.valueOf(season.get("cmd"));
            Object numbers = season.get("series");
            if (!(numbers instanceof java.util.List)) {
                continue;
            }
            for (Object number : (java.util.List) numbers) {
                String episode = String.valueOf(number);
                String payload = base + "\n" + upperMac + "\n" + seasonCmd + "\nseriesep:" + seasonId + ":" + episode + ":" + seasonCmd + "\nseries";
                Channel item = new Channel(seasonName + " • Epizoda " + episode, "stalker://" + android.util.Base64.encodeToString(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP));
                item.payload = item.url;
                item.type = "series";
                item.mediaType = "series";
                item.isEpisode = true;
                item.group = group;
                item.seriesId = seriesId;
                item.id = id + ":" + seasonId + ":" + episode;
                item.category = seasonName;
                episodes.add(item);
            }
        }
        return episodes;
    }

    /** Xtream's get_series_info for a series: seasons, episodes and info. */
    public final JSONObject fetchXtreamSeriesInfo(String server, String user, String pass, String seriesId) throws Exception {
        String api = serverBaseUrl(server) + "/player_api.php?username=" + encodeQuery(user) + "&password=" + encodeQuery(pass) + "&action=get_series_info&series_id=" + encodeQuery(seriesId);
        Object answer = parseJsonText(fetchCatalogueText(api));
        if (!(answer instanceof JSONObject)) {
            throw new java.io.IOException("Server nije vratio podatke serije");
        }
        return (JSONObject) answer;
    }

    /** The episodes of one season of an Xtream series as playable rows. */
    public static void addXtreamEpisodes(ArrayList list, JSONArray episodes, String season, String server, String user, String pass, Channel series) {
        String base = serverBaseUrl(server);
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject row = episodes.optJSONObject(i);
            if (row == null || row.optString("id", "").isEmpty()) {
                continue;
            }
            String ext = row.optString("container_extension", "mp4");
            String number = row.optString("episode_num", String.valueOf(i + 1));
            String title = row.optString("title", "").trim();
            Channel item = new Channel(title.isEmpty() ? "S" + season + " E" + number : title, base + "/series/" + user + "/" + pass + "/" + row.optString("id") + "." + (ext.isEmpty() ? "mp4" : ext));
            item.id = row.optString("id");
            item.type = "series";
            item.mediaType = "series";
            item.isEpisode = true;
            item.seriesId = series.seriesId;
            item.sourceId = series.sourceId;
            item.group = series.group;
            item.category = "Sezona " + season;
            JSONObject info = row.optJSONObject("info");
            if (info != null) {
                item.posterUrl = info.optString("movie_image", null);
                item.info = info.optString("plot", null);
            }
            list.add(item);
        }
    }

    /** The seasons of series: one row per season, each opening its episodes. */
    public final void showSeasons(Channel series, ArrayList episodes) {
        java.util.LinkedHashMap<String, ArrayList<Channel>> seasons = new java.util.LinkedHashMap<>();
        for (Object entry : episodes) {
            Channel episode = (Channel) entry;
            String season = episode.category == null ? "" : episode.category;
            ArrayList<Channel> list = seasons.get(season);
            if (list == null) {
                list = new ArrayList<>();
                seasons.put(season, list);
            }
            list.add(episode);
        }
        screenState = "series_seasons";
        LinearLayout screen = buildScreen("SERIJE", false, true);
        setHeader(series.name, episodes.isEmpty() ? "Nema epizoda" : seasons.size() + " sezona • " + episodes.size() + " epizoda");
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        View first = null;
        for (java.util.Map.Entry<String, ArrayList<Channel>> season : seasons.entrySet()) {
            TextView row = makeMenuRow(season.getKey() + "  •  " + season.getValue().size() + " epizoda", "🎞");
            row.setOnClickListener(new app.ui.MainButtonListener(this, new java.util.AbstractMap.SimpleEntry<>(season.getKey(), season.getValue()), series, 1));
            list.addView(row, new LinearLayout.LayoutParams(-1, dp(52)));
            if (first == null) {
                first = row;
            }
        }
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        if (first != null) {
            focusWhenShown(first);
        }
    }

    // -- catalogue pages --

    /** Incremented with every catalogue page asked for; an older answer is dropped. */
    public int catalogueGeneration;
    /** The load a page request belongs to, on the thread that runs it (PageLoadTask). */
    public final ThreadLocal<app.ui.ExpiringItem> requestSession = new ThreadLocal<>();

    /** Path (title tag) of the catalogue list a page is asked for; ChannelLoadTask 4 shows the page only while it is current. */
    public final String catalogueLanguage() {
        return currentMediaPath();
    }

    /** A catalogue entry opened in the browser. */
    public final void openCatalogueItem(android.widget.FrameLayout frame, TextView label, LinearLayout container, String title, ArrayList items, String sourceKey, String status) {
        catalogueGeneration++;
        showMediaBrowser(frame, label, container, title, items, sourceKey, status);
    }

    /** Runs the list requests of catalogue loads (PageLoadTask). */
    public final ExecutorService pageExecutor = Executors.newCachedThreadPool();

    /**
     * One list (type, category, offset, limit) of the Xtream account of the load in requestSession,
     * read from its server; its rows are counted in the session. A failed list is kept in the
     * session's failure, or, where partial results are accepted, marks the load partial and gives
     * no rows.
     */
    public final ArrayList loadPage(String type, String group, String offset, String limit) {
        app.ui.ExpiringItem session = requestSession.get();
        int from = Math.max(0, channelNumber(normalizeNumber(offset)));
        int count = channelNumber(normalizeNumber(limit));
        ArrayList<Channel> page = new ArrayList<>();
        try {
            countFailure(session, () -> {
                JSONObject source = session.source;
                String base = serverBaseUrl(source.optString("xt_server", ""));
                String user = source.optString("xt_user", "");
                String pass = source.optString("xt_pass", "");
                String api = xtreamApiUrl(source);
                String[] actions = "movie".equals(type) ? new String[] {"get_vod_categories", "get_vod_streams"}
                        : "series".equals(type) ? new String[] {"get_series_categories", "get_series"} : new String[] {"get_live_categories", "get_live_streams"};
                java.util.HashMap<String, String> categories = new java.util.HashMap<>();
                Object list = parseJsonText(fetchCatalogueText(api + "&action=" + actions[0]));
                if (list instanceof JSONArray) {
                    JSONArray array = (JSONArray) list;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject category = array.optJSONObject(i);
                        if (category != null) {
                            categories.put(category.optString("category_id", ""), category.optString("category_name", ""));
                        }
                    }
                }
                app.ui.ImportContext context = new app.ui.ImportContext(this, base, user, pass, type, categories, session.itemId, type);
                String body = fetchCatalogueText(api + "&action=" + actions[1] + (group == null || group.isEmpty() ? "" : "&category_id=" + encodeQuery(group)));
                app.catalogue.CatalogueParser.parseCatalogue(new app.ui.CatalogueSizeLimitReader(this, new java.io.BufferedReader(new java.io.StringReader(body))), context);
                int index = 0;
                for (Object item : context.items) {
                    Channel channel = (Channel) item;
                    if (index++ >= from && (count <= 0 || page.size() < count)) {
                        channel.sourceId = session.itemId;
                        page.add(channel);
                        session.downloadedRows.add(identityOf(channel));
                    }
                }
                return null;
            });
        } catch (Exception e) {
            page.clear();
            if (session.acceptPartial) {
                session.partial = true;
            } else {
                session.failure = e;
            }
        }
        return page;
    }

    // -- profiles, updates --

    /** Stream results not yet written to the profile store ("profileKey|index"). */
    public final java.util.Set<String> pendingEntries = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private profile.cache.ProfileStore profileStore;

    /** The saved server profiles. */
    public final synchronized profile.cache.ProfileStore profileStore() {
        if (profileStore == null) {
            profileStore = new profile.cache.ProfileStore(prefs);
        }
        return profileStore;
    }

    /** A newer version was offered (pending_code) and the Play update manager is up. */
    public final boolean hasPendingUpdate() {
        if (appUpdateManager == null || updateCheckRunning) {
            return false;
        }
        try {
            long installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return prefs.getLong("pending_code", 0L) > installed;
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks Play again about the offered update and goes on with it (install or download). */
    public final void resumePendingUpdate() {
        updateCheckRunning = true;
        try {
            appUpdateManager.b().k(new app.ui.MainActivityCallbacks(this, 4));
        } catch (Throwable e) {
            updateCheckRunning = false;
            showToast("Ne mogu provjeriti Play ažuriranje.");
        }
    }

    // -- Elena: speech, assistant intents, search results --

    /** Set while an assistant question waits for its answer. */
    public boolean assistantBusy;
    /** The speech engine is up; speech can be turned off when it fails. */
    public boolean ttsReady;
    public boolean speechEnabled = true;
    /** Text asked to be spoken before the engine was up. */
    public String pendingSpeech;
    /** The YouTube app of Android TV. */
    private static final String YOUTUBE_TV = "com.google.android.youtube.tv";

    /** Says text aloud (starting the engine first when needed); without speech it is shown. */
    public final void speak(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        if (!speechEnabled) {
            showToast(text.length() > 300 ? text.substring(0, 300) + "…" : text);
            return;
        }
        if (tts == null || !ttsReady) {
            pendingSpeech = text;
            if (tts == null) {
                tts = new android.speech.tts.TextToSpeech(this, new app.ui.TtsInitListener(this, text));
            }
            return;
        }
        String id = "elena-" + SystemClock.elapsedRealtime();
        tts.setOnUtteranceProgressListener(new app.ui.TtsProgressListener(this, id));
        int max = Math.max(200, android.speech.tts.TextToSpeech.getMaxSpeechInputLength() - 1);
        for (int start = 0; start < text.length(); start += max) {
            int end = Math.min(text.length(), start + max);
            tts.speak(text.substring(start, end), start == 0 ? android.speech.tts.TextToSpeech.QUEUE_FLUSH : android.speech.tts.TextToSpeech.QUEUE_ADD, null, end == text.length() ? id : id + "-" + start);
        }
    }

    /** The speech engine speaks the app's language. */
    public final void configureTts() {
        if (tts != null) {
            tts.setLanguage(app.ui.LanguageUtils.toLocale(uiLanguage()));
        }
    }

    /** The engine is up: what was asked meanwhile is spoken. */
    public final void onTtsReady() {
        String text = pendingSpeech;
        pendingSpeech = null;
        if (text != null) {
            speak(text);
        }
    }

    /** Speech on or off (off when the engine fails to start); off shows texts instead. */
    public final void setSpeechEnabled(boolean enabled) {
        speechEnabled = enabled;
        if (!enabled) {
            String text = pendingSpeech;
            pendingSpeech = null;
            showToast(text == null ? "Govor nije dostupan na ovom uređaju" : text);
        }
    }

    /** A message of the page reader: shown and said. */
    public final void showReaderMessage(String message) {
        if (readerStatus != null) {
            readerStatus.setText(message);
        }
        showToast(message);
        speak(message);
    }

    /** Elena's panel is left: back to the screen before it. */
    public final void closeAssistantPanel() {
        assistantBusy = false;
        if ("assistant".equals(currentScreen)) {
            onBackPressed();
        }
    }

    /** Spoken text the assistant service did not handle: a channel of that name, else a web answer. */
    public final void handleLocally(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        Channel channel = findChannel(normalizeChannelQuery(text), null);
        if (channel != null) {
            speak("Pronašla sam " + channel.name);
            playChannel(channel);
            return;
        }
        searchFor(text);
    }

    /** A channel query without the words around the name ("uključi kanal HRT 1" → "hrt 1"). */
    public static String normalizeChannelQuery(String query) {
        String text = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        for (String word : new String[]{"uključi", "ukljuci", "pusti", "prebaci na", "otvori", "kanal", "program", "televizija", "channel", "play", "tv"}) {
            text = text.replaceAll("(^|\\s)" + java.util.regex.Pattern.quote(word) + "(?=\\s|$)", " ");
        }
        return text.replaceAll("\\s+", " ").trim();
    }

    /** The live channel whose name best matches query among channels (the active source's when null). */
    public final Channel findChannel(String query, ArrayList channels) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        ArrayList list = channels != null ? channels : channelsOf(currentSourceId());
        Channel best = null;
        for (Object entry : list) {
            Channel channel = (Channel) entry;
            if (channel.type != null && !"live".equals(channel.type) || channel.name == null) {
                continue;
            }
            String name = normalizeChannelQuery(channel.name);
            if (name.equals(query)) {
                return channel;
            }
            if (best == null && (name.startsWith(query) || name.contains(query))) {
                best = channel;
            }
        }
        return best;
    }

    /** A list refresh finished (CatalogueRefreshTask): the screen of that list shows it. */
    public static void handleWebReply(MainActivity activity, JSONObject config, String listId) {
        if (activity.isFinishing() || listId == null) {
            return;
        }
        if (listId.equals(activity.currentSourceId()) || config != null && listId.equals(config.optString("id", ""))) {
            activity.refreshCurrentScreen();
        }
    }

    /** A web answer about query (MainActivityTask3 3). */
    public final void searchFor(String query) {
        assistantBusy = true;
        new Thread(new app.ui.MainActivityTask3(this, query, 3), "GG-Elena-Answer").start();
    }

    /** The search is over. */
    public final void endSearch() {
        assistantBusy = false;
    }

    /** Videos about query on YouTube (MainActivityTask3's default: a YouTube search). */
    public final void searchYouTube(String query) {
        speak("Tražim na YouTubeu: " + query);
        new Thread(new app.ui.MainActivityTask3(this, query, 14), "GG-Elena-YouTube").start();
    }

    /** A book read aloud: its text is looked up on the web. */
    public final void readBook(String query) {
        speak("Tražim tekst knjige " + query);
        lookupRunning = true;
        updateLookupState();
        new Thread(new app.dispatch2.BackgroundTask(this, query, false, 2), "GG-Elena-Story").start();
    }

    /** A radio station by name (MainActivityTask3 13). */
    public final void searchRadio(String query) {
        new Thread(new app.ui.MainActivityTask3(this, query, 13), "GG-Elena-Radio").start();
    }

    /** Search results (YouTube videos and audio) in a list; OK plays one. */
    public final void showResults(String query, ArrayList results) {
        assistantBusy = false;
        categoryIndex = 0;
        ListView list = new ListView(this);
        app.ui.ChannelListAdapter3 adapter = new app.ui.ChannelListAdapter3(1, results, this);
        list.setAdapter(adapter);
        android.app.Dialog dialog = new app.ui.StyledAlertBuilder(this).setTitle("Rezultati • " + query).setView(list).setNegativeButton("Zatvori", null).create();
        list.setOnItemClickListener(new app.ui.MainItemClickListener(this, adapter, dialog, results));
        list.setOnKeyListener(new app.ui.ListKeyListener(this, results, list, adapter, dialog));
        dialog.show();
        list.requestFocus();
    }

    /** A search result picked: played in the YouTube app, else on the app's video page. */
    public final void selectCategory(app.ui.Category result) {
        playingTitle = result.title;
        String query = result.title + ("youtube_audio".equals(result.type) ? " audio" : "");
        android.net.Uri uri = android.net.Uri.parse("https://www.youtube.com/results?search_query=" + encodeQuery(query));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(YOUTUBE_TV).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception noApp) {
            try {
                openWebPage(uri.toString(), 0);
            } catch (Exception noWebView) {
                showToast("YouTube nije dostupan");
            }
        }
    }

    /** How many of channels have a programme on air in the guide. */
    public final int countWithMetadata(ArrayList channels) {
        int count = 0;
        for (Object entry : channels) {
            if (getCurrentProgram((Channel) entry) != null) {
                count++;
            }
        }
        return count;
    }

    /** The guide of every channel that has no programme yet. */
    public final void loadMetadata(ArrayList channels) {
        for (Object entry : channels) {
            Channel channel = (Channel) entry;
            if (getCurrentProgram(channel) == null) {
                loadSchedule(channel);
            }
        }
    }

    // -- radio station lists (kept from branch h-radio-wait) --

    private static final int RADIO_PAGE_SIZE = 50;
    private static final String[][] RADIO_DIASPORA_STYLES = {{"Sve stanice", "all"}, {"Turbo folk", "turbo"}, {"Zabavna", "zabavna"}, {"Narodna", "folk"}};
    /** The station list shown and its title. */
    public ArrayList<app.ui.RadioStation> radioStations = new ArrayList<>();
    private String radioListTitle = "";

    /** True while request requestId is the radio list the user waits for on a radio screen. */
    public final boolean radioListAwaited(int requestId) {
        return requestId == radioRequestId && !isFinishing() && ("radio".equals(currentScreen) || "radio_stations".equals(currentScreen));
    }

    /** Starts the screen of a station list; from the RADIO screen that screen is rebuilt first, so BACK returns to it. */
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

    /** The stations of the list requestId, a page at a time; a station opens the radio player with the whole list. */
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

    /** The stations of a country (radioByCountry) or a genre: the cached list at once (renewed when a week old), else downloaded. */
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

    /** A plain list label (size in sp; bold when asked). */
    public final TextView createLabel(String text, int size, boolean bold) {
        TextView label = makeText(size, text);
        label.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        label.setGravity(Gravity.CENTER_VERTICAL);
        return label;
    }
    // ---- end of bucket 5 ----

    // ---- Bucket 6: EPG, retries, choices and small listeners ----
    // playback state read by the restart, retry and recovery tasks
    /** The player that archive restarts and seeks drive (EpgDayLoader, SeekOrTimeClick). */
    public U.G_2 mediaSource;
    public volatile boolean playbackRunning;
    public app.ui.PlaybackCheck playbackCheck;
    public volatile boolean archiveResumePending;
    public volatile boolean retryScheduled;
    public volatile boolean forceNewLink;
    public volatile boolean relinkPending;
    public volatile boolean streamSwitching;
    public volatile String pendingStreamUrl;
    public volatile boolean buffering;
    public View loadingOverlay;
    public int activeIndex;
    /** The stream source the player is fed from; null once it is cleared (StreamErrorListener). */
    public app.ui.StreamSource activeStream;
    /** The stream resolved for selectedChannel; a second click plays it (ItemClickListener3). */
    public String selectedStream;

    // lists, screens and overlays
    public volatile boolean listVisible = true;
    public volatile boolean listLocked;
    public volatile boolean listSuppressed;
    public volatile boolean loadScheduled;
    public String listRequestKey = "";
    public int browseMode;
    public int viewMode;
    public TextView titleView;
    public int titleToken;
    public boolean autoStartEnabled = true;
    public EditText searchInput;
    public TextView webUrlView;
    public TextView webStatusView;
    public app.ui.UpdateChecker updateChecker;
    /** The film list's sort and filter choices (DialogChoiceListener). */
    public String primaryChoice;
    public String secondaryChoice;
    /** Where the last assistant reply came from, read once by the worker that asked. */
    public final ThreadLocal<String> replyInfo = new ThreadLocal<>();
    /** Touched-only table of the web reader. */
    public static String[] blockedHosts;
    private static final String[] AD_HOSTS = {"doubleclick.net", "googlesyndication.com", "googleadservices.com", "google-analytics.com", "adservice.google.", "googletagservices.com", "imasdk.googleapis.com", "/pagead/", "/api/stats/ads"};
    /** The last selected row of each list, by list key. */
    public final java.util.Map<String, String> selectionByList = new java.util.concurrent.ConcurrentHashMap<>();
    /** Schedules loaded this session, by channel key. */
    public final java.util.Map<String, ArrayList<app.ui.ArchiveRange>> scheduleCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** Sources whose day request came back empty. */
    public static final java.util.Set<String> emptyScheduleSources = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    // ---- player ----

    /** Creates the player when there is none yet and gives it to the player view. */
    public final void ensurePlayer() {
        if (player == null) {
            player = createPlayer();
            if (playerView != null) {
                playerView.setPlayer(player);
            }
        }
    }

    /** Archive playback may go on: playback is active and not locked. */
    public final boolean isPlaybackAllowed() {
        return playbackActive && !isPlaybackLocked();
    }

    /** An archive restart reached the player. */
    public final void onPlaybackRestarted() {
        playbackRunning = true;
        playbackStartedAt = SystemClock.elapsedRealtime();
        setBuffering(false);
    }

    /** Automatic recovery of broken streams (setting, on by default). */
    public final boolean isRecoveryEnabled() {
        return prefs.getBoolean("stream_recovery_enabled", true);
    }

    /** The portal session of the active source, null when it has none. */
    public final String[] currentSession() {
        JSONObject source = activeSource();
        if (source == null) {
            return null;
        }
        return portalSessions.get(portalBaseUrl(source) + "|" + source.optString("mac_address", "").toUpperCase(Locale.US));
    }

    /** Restarts the current stream; reason says why. */
    public final void restartStream(String reason) {
        restartPlayback(reason);
    }

    /** Starts the current stream URL again. */
    public final void startCurrentStream() {
        if (currentStreamUrl != null) {
            startStream(currentStreamUrl);
        }
    }

    /** Redraws the player UI for the active player's state. */
    public final void refreshPlayerState() {
        if (player != null) {
            updatePlaybackUi(player.getPlaybackState(), false);
        }
    }

    /** Player state 2 buffering, 3 ready, 4 ended: the loading overlay and the controls follow it. */
    public final void updatePlaybackUi(int state, boolean force) {
        if (state == 2) {
            setBuffering(true);
        } else if (state == 3 || state == 4 || force) {
            setBuffering(false);
        }
        updatePlayerControls();
    }

    public final void setBuffering(boolean value) {
        buffering = value;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /** A touch on the player keeps the controls that showControls shows up for another 5 s. */
    public final void resetControlsTimeout() {
        showControls();
        scheduleControlsHide();
    }

    /** Plays the last watched item of the active list; at start-up only when the last channel is remembered. */
    public final void startAutoPlay(boolean fromStartup) {
        if (fromStartup && !prefs.getBoolean("remember_last", true)) {
            return;
        }
        ArrayList<Channel> recent = loadItemList("recent_items", true);
        if (!recent.isEmpty() && recent.get(0) != null) {
            playChannel(recent.get(0));
        } else if (!fromStartup) {
            showToast("Još nema nedavno gledanog sadržaja.");
        }
    }

    // ---- opening channels and items ----

    /** Resolves the channel's stream; the callback gets the URL or the error. */
    public final void loadChannel(Channel channel, app.ui.StringCallback callback) {
        resolveStream(channel, requestGeneration, "open", callback);
    }

    /** Resolves the channel's stream for the external player (PlayerCallback mode 1 opens it). */
    public final void openExternally(Channel channel, app.ui.PlayerCallback callback) {
        loadChannel(channel, callback);
    }

    public final void openChannel(Channel channel) {
        if (channel != null) {
            playChannel(channel);
        }
    }

    /** Plays the stream already resolved for the selected channel. */
    public final void openSelectedStream() {
        Channel channel = selectedChannel;
        String url = selectedStream;
        if (channel == null || url == null) {
            return;
        }
        currentChannel = channel;
        playUrl(url);
    }

    /**
     * Plays item as a new play request: its stream is resolved (portal rows through the portal)
     * and started while the request is still the latest, from resumePositionMs when one was set
     * (playFrom); a failure goes to handlePlaybackFailure.
     */
    public final void playItem(Channel item) {
        if (item == null) {
            return;
        }
        final int requestId = ++playRequestId;
        final int generation = ++requestGeneration;
        currentChannel = item;
        currentItem = item;
        fallbackRequested = false;
        preparePlayback();
        resolveStream(item, generation, "play", new app.ui.StringCallback() {
            @Override
            public void onValue(String url) {
                runOnUiThread(() -> {
                    if (requestId != playRequestId || currentChannel != item || isFinishing() || isDestroyed()) {
                        return;
                    }
                    startPlayback(url, item, requestId);
                    boolean positionChosen = resumePositionMs >= 0L;
                    if (resumePositionMs >= 0L && player != null) {
                        player.seekTo(resumePositionMs);
                        resumePositionMs = -1L;
                    }
                    if (!positionChosen && (item.isEpisode || "movie".equals(item.type) || "series".equals(item.type))) {
                        // A film or episode started without a chosen position may ask whether to go on.
                        selectedItem = new app.ui.CatalogItem(item.id, item.title, item.url, item.type, item.isEpisode);
                        handler.post(new app.player.TaggedRunnable(24, MainActivity.this, selectedItem, player));
                    }
                    onChannelStarted(item);
                    if (playerFrame != null) {
                        attachChannelOverlay(playerFrame, item);
                    }
                });
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    if (requestId == playRequestId && currentChannel == item) {
                        handlePlaybackFailure(message, item, requestId);
                    }
                });
            }
        });
    }

    /** A series with seasons opens its seasons, anything else plays. */
    public final void openItem(Channel item) {
        if (item == null) {
            return;
        }
        if ("series".equals(item.type) && item.hasSeasons && !item.isEpisode) {
            openSeries(item);
        } else {
            playItem(item);
        }
    }

    /** A playlist link: streams play here, other links go to the system. */
    public final void openLink(android.net.Uri uri, String title, String group) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.startsWith("http") || scheme.startsWith("rtmp") || scheme.startsWith("rtsp") || scheme.equals("udp")) {
            Channel channel = new Channel(title, uri.toString());
            channel.title = title;
            channel.group = group;
            channel.type = "live";
            channel.sourceId = getActiveSourceId();
            playChannel(channel);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            showToast("Link nije moguće otvoriti.");
        }
    }

    /** The catalogue of the server just switched to: the media browser's section, else its live groups. */
    public final void openServerBrowser(String serverUrl, String apiKey) {
        String id = getActiveSourceId();
        if (id.isEmpty()) {
            showToast("Server nije odabran.");
            return;
        }
        if (currentScreen.startsWith("media_browser_")) {
            String type = currentScreen.substring("media_browser_".length());
            openCategory(type, listTitle(type));
            return;
        }
        openSourceGroups(id);
    }

    public final void closeOverlays() {
        hideOverlays();
    }

    /** View mode of the list screens; 4 and above is the details view. */
    public final void setScreen(int mode) {
        viewMode = mode;
    }

    // ---- details, menus and dialogs ----

    public final void showDetails(LinearLayout container, Channel item, String label) {
        showItemPanel(container, item, label);
    }

    public final void showChannelDetails(LinearLayout container, Channel item, String label) {
        showItemPanel(container, item, label);
    }

    /** A dialog with the channel's group, number and programme. */
    public final void showChannelDetails(Channel channel) {
        if (channel == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (channel.group != null) {
            text.append("Grupa: ").append(channel.group).append('\n');
        }
        if (channel.numberText != null) {
            text.append("Broj: ").append(channel.numberText).append('\n');
        }
        app.ui.ArchiveRange now = getCurrentProgram(channel);
        if (now != null) {
            text.append(formatTime(now.start)).append('–').append(formatTime(now.end)).append("  ").append(now.title).append('\n');
            if (now.description != null && !now.description.isEmpty()) {
                text.append(now.description).append('\n');
            }
        }
        if (channel.info != null && !channel.info.isEmpty()) {
            text.append(channel.info);
        }
        new app.ui.StyledAlertBuilder(this).setTitle(channel.name).setMessage(text.toString().trim()).setPositiveButton("OK", null).show();
    }

    /** Player MENU "AI titlovi → jezik": AI translation of the subtitles on or off. */
    public final void showChannelInfo(Channel channel) {
        aiSubtitlesEnabled = !aiSubtitlesEnabled;
        translationEnabled = aiSubtitlesEnabled;
        if (translationView == null && playerContainer instanceof android.widget.FrameLayout) {
            // The translated line, above the subtitle line (MainActivityTask3 9 fills it).
            translationView = makeText(22, "");
            translationView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            translationView.setTextColor(Color.YELLOW);
            translationView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
            translationView.setPadding(dp(24), 0, dp(24), dp(72));
            translationView.setVisibility(View.GONE);
            ((android.widget.FrameLayout) playerContainer).addView(translationView, new android.widget.FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        if (!aiSubtitlesEnabled && translationView != null) {
            translationView.setVisibility(View.GONE);
        }
        showStatus(aiSubtitlesEnabled ? "AI titlovi → " + app.ui.LanguageUtils.displayName(subtitleLanguage()) : "AI titlovi isključeni");
    }

    /** Player MENU "Informacije": the channel's details. */
    public final void showChannelActions(Channel channel) {
        showChannelDetails(channel);
    }

    /** The resume prompt of channel was answered ("start over"): the prompt's state is cleared. */
    public final void onChannelDialogClosed(Channel channel) {
        dismissResumePrompt();
    }

    /** The film list's sort (primary) and filter (secondary) choices are kept. */
    public final void applyChoices() {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        if (primaryChoice != null) {
            editor.putString("movie_sort_choice", primaryChoice);
        }
        if (secondaryChoice != null) {
            editor.putString("movie_filter_choice", secondaryChoice);
        }
        editor.apply();
    }

    /** Days back from dayOffset (0 = today) within the channel's archive; the day's midnight goes to picker. */
    public final void showHourPicker(Channel channel, int dayOffset, app.ui.HourPickerConsumer picker) {
        int days = (int) Math.max(1L, archiveDays(channel));
        String[] labels = new String[days + 1 - Math.min(days, dayOffset)];
        long[] starts = new long[labels.length];
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE dd.MM.", Locale.getDefault());
        for (int i = 0; i < labels.length; i++) {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DAY_OF_YEAR, -(dayOffset + i));
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
            starts[i] = day.getTimeInMillis();
            labels[i] = dayOffset + i == 0 ? "Danas" : (dayOffset + i == 1 ? "Jučer" : format.format(day.getTime()));
        }
        new app.ui.StyledAlertBuilder(this).setTitle("Odaberi dan").setItems(labels, (dialog, which) -> picker.accept(starts[which])).setNegativeButton("Odustani", null).show();
    }

    // ---- lists ----

    /** The channels of a source's group are loaded on this thread and shown on the UI thread. */
    public final void loadGroupChannels(String sourceId, String group, ArrayList channels) {
        ArrayList loaded;
        try {
            loaded = loadLiveChannels(sourceId, group);
        } catch (Exception e) {
            return;
        }
        if (loaded == null) {
            return;
        }
        // By channel number, then by position; channels without a number last.
        java.util.Collections.sort(loaded, new app.ui.ChannelComparator(this, 0));
        if (channels != null && channels != loaded) {
            channels.clear();
            channels.addAll(loaded);
        }
        currentLiveSource = sourceId;
        currentLiveGroup = group;
        currentLiveChannels = new ArrayList(loaded);
        runOnUiThread(new app.ui.MainActivityTask(this, sourceId, loaded, group));
    }

    public final String getListRequestKey() {
        return listRequestKey;
    }

    public final void setListHeader(String type, String category) {
        setHeader(listTitle(type), category);
    }

    private static String listTitle(String type) {
        return "movie".equals(type) ? "Filmovi" : ("series".equals(type) ? "Serije" : "Uživo TV");
    }

    /** A list of type loaded in the background (ListRefreshTask 1), under category, from its first row. */
    public final void showList(String type, String category, ArrayList items) {
        showList(listTitle(type), category, 0, items);
    }

    public final void rememberSelection(String listKey, Channel channel) {
        if (listKey != null && channel != null) {
            selectionByList.put(listKey, channelKey(channel));
            focusedItemKey = channelKey(channel);
        }
    }

    /** Refreshes the active source (CatalogueRefreshTask); one refresh per source at a time. */
    public final void refreshLists() {
        JSONObject source = activeSource();
        if (source == null) {
            showToast("Nema aktivne liste.");
            return;
        }
        String id = source.optString("id", "");
        // After a throttled failure (CatalogueRefreshTask) the source waits out its pause.
        long pausedUntil = prefs.getLong("smart_source_pause_v145_" + id, 0L);
        if (pausedUntil > System.currentTimeMillis()) {
            showToast("Server traži pauzu do " + android.text.format.DateFormat.getTimeFormat(this).format(new java.util.Date(pausedUntil)));
            return;
        }
        if (activeRefreshes.putIfAbsent(id, Boolean.TRUE) == null) {
            setSourceStatus(id, "RUNNING", false, "");
            backgroundExecutor.execute(new app.ui.CatalogueRefreshTask(this, source, "", 0, "", false, true, source.optString("type", ""), id));
        }
        showToast("Osvježavam listu: " + sourceName(source));
    }

    /** Reloads every saved source in turn (CatalogueLoader mode 0); one such run at a time. */
    public final void refreshAllLists() {
        JSONArray sources = loadSavedSources();
        ArrayList<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                all.add(source);
            }
        }
        if (catalogueLoading.compareAndSet(false, true)) {
            backgroundExecutor.execute(new app.ui.CatalogueLoader(this, all, "", 0, ""));
        }
        showToast("Osvježavam liste: " + sources.length());
    }

    /**
     * The answer of a radio search by station names (TaskRunnable 4 through CatalogueLoader 1): its
     * stations, or why there are none. An answer for an older request, or one arriving after the
     * radio screens were left, is dropped.
     */
    public final void startCatalogueLoad(String query, String error, int requestId, ArrayList stations) {
        if (requestId != radioRequestId || isFinishing() || isDestroyed() || !currentScreen.startsWith("radio")) {
            return;
        }
        if (stations != null && !stations.isEmpty()) {
            showStations(query, "", requestId, stations);
            return;
        }
        currentScreen = "radio_stations";
        LinearLayout screen = buildScreen("RADIO", false, true);
        setHeader("RADIO • " + query, "");
        TextView label = makeText(15, error != null && !error.isEmpty() ? "Pretraga nije uspjela: " + error : "Nisu pronađene stanice.");
        label.setTextColor(Color.rgb(204, 204, 204));
        label.setFocusable(true);
        content.addView(label, new LinearLayout.LayoutParams(-1, dp(50)));
        setContentView(screen);
        focusWhenShown(label);
    }

    /**
     * A browser page: header as title (status after it), items as a list in frame. Focusing a row
     * shows its details in panel, a click opens it (a series with seasons opens them).
     */
    public final void showItemsPanel(android.widget.FrameLayout frame, TextView title, LinearLayout panel, String header, ArrayList items, String type, String status) {
        title.setText(status == null || status.isEmpty() ? header : header + "  •  " + status);
        frame.removeAllViews();
        if (items.isEmpty()) {
            TextView empty = makeText(15, "Nema sadržaja.");
            empty.setFocusable(true);
            frame.addView(empty, new android.widget.FrameLayout.LayoutParams(-1, dp(50)));
            return;
        }
        ListView list = new ListView(this);
        app.ui.ChannelListAdapter adapter = new app.ui.ChannelListAdapter(this, items, false, false, list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new app.ui.PlaylistItemClickListener(this, items, false, panel, header));
        if (panel != null) {
            list.setOnItemSelectedListener(new app.ui.SelectionListener(this, items, list, panel, header, adapter));
            list.setOnKeyListener(new app.ui.ListKeyListener2(this, panel, list, items));
        }
        list.setOnFocusChangeListener(new app.ui.FocusChangeRelay(this, adapter, list, 1));
        if (items instanceof app.ui.SubtitleList) {
            // A page of a long catalogue file: rows offset+1.. of length, with buttons to the pages around it.
            app.ui.SubtitleList page = (app.ui.SubtitleList) items;
            if (status == null || status.isEmpty()) {
                title.setText(header + "  •  " + (page.offset + 1) + "–" + (page.offset + page.size()) + " / " + page.length);
            }
            app.ui.PlaylistViewHolder views = new app.ui.PlaylistViewHolder();
            views.frameLayout = frame;
            views.titleView = title;
            views.contentLayout = panel;
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout buttons = new LinearLayout(this);
            if (page.offset > 0) {
                Button back = createButton("Prethodna stranica");
                back.setOnClickListener(new app.ui.PageNavigationListener(this, page, views, header, type, 0));
                buttons.addView(back);
            }
            if (page.offset + 200 < page.length) {
                Button next = createButton("Sljedeća stranica");
                next.setOnClickListener(new app.ui.PageNavigationListener(this, page, views, header, type, 1));
                buttons.addView(next);
            }
            column.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
            column.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
            frame.addView(column, new android.widget.FrameLayout.LayoutParams(-1, -1));
            list.requestFocus();
            return;
        }
        frame.addView(list, new android.widget.FrameLayout.LayoutParams(-1, -1));
        list.requestFocus();
    }

    public final void showMediaBrowserItems(android.widget.FrameLayout frame, TextView title, LinearLayout list, String header, ArrayList items, String type, String status) {
        showBrowserItems(frame, title, list, header, items, type, status);
    }

    /** A page of entries of a catalogue file, read on this thread. */
    public final ArrayList loadEntries(File file, int offset, boolean recursive) {
        return listMediaFiles(file, offset, recursive);
    }

    public final void showEntries(ArrayList entries) {
        prepareMediaItems(entries);
    }

    /** Items stored under key. */
    public final Object loadByKey(String key) {
        return loadItemList(key, false);
    }

    /** Channels of source key. */
    public final Object resolveByKey(String key) {
        return channelsOf(key);
    }

    /** Key under which PreferenceStore keeps a value: lower case, runs of other characters as "_". */
    public static String prefKey(String key) {
        return key == null ? "" : key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    public final void setScreenTitle(String title, String subtitle) {
        setHeader(title, subtitle);
    }

    /** Keeps the focused view in sight after a layout change. */
    public final void onViewLayoutChanged() {
        View focus = getCurrentFocus();
        if (focus != null && isListItem(focus)) {
            scrollIntoView(focus);
        }
    }

    /** Text-to-speech finished: the reader is ready again. */
    public final void onSpeechFinished() {
        if (readerStatus != null) {
            readerStatus.setText("Spremno");
        }
    }

    // ---- web reader ----

    /**
     * A web page in the app, with back, forward, read aloud, stop, voice and home buttons over it:
     * mode 0 a YouTube video page (ads skipped, the video started), mode 1 the reader (ads
     * blocked, links opened here, ČITAJ reads the page aloud).
     */
    public final void openWebPage(String url, int mode) {
        currentScreen = "web";
        LinearLayout screen = buildScreen("AI", false, false);
        setHeader(mode == 0 ? "VIDEO" : "WEB ČITAČ", url);
        webUrlView = headerSubtitle;
        LinearLayout bar = new LinearLayout(this);
        String[] labels = {"◀ NAZAD", "NAPRIJED ▶", "ČITAJ", "STOP", "GLAS", "POČETNA"};
        int[] actions = {14, 16, 18, 21, 9, 19};
        for (int i = 0; i < labels.length; i++) {
            Button button = createButton(labels[i]);
            button.setOnClickListener(new app.ui.MenuClickListener3(this, actions[i]));
            bar.addView(button, new LinearLayout.LayoutParams(-2, dp(48)));
        }
        content.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        readerStatus = addNote("Učitavanje…", 30);
        webStatusView = readerStatus;
        webView = new android.webkit.WebView(this);
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            app.compat.WindowHelper.disableTextClassifier(webView);
        }
        webView.setWebViewClient(new app.ui.AdBlockWebClient(this, mode));
        content.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(screen);
        webView.loadUrl(url);
        focusWhenShown(bar.getChildAt(mode == 0 ? 0 : 2));
    }

    /** The query typed in searchInput is searched; the keyboard closes. */
    public final void submitSearch(String query) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) {
            return;
        }
        if (searchInput != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        searchFor(text);
    }

    public static boolean isBlockedUrl(MainActivity activity, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        for (String host : AD_HOSTS) {
            if (lower.contains(host)) {
                return true;
            }
        }
        return false;
    }

    // ---- assistant ----

    /** Lower case, punctuation as spaces, single spaces. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** WMO weather code in words. */
    public static String weatherDescription(int code) {
        if (code == 0) return "vedro";
        if (code <= 2) return "djelomično oblačno";
        if (code == 3) return "oblačno";
        if (code == 45 || code == 48) return "maglovito";
        if (code >= 51 && code <= 57) return "rosulja";
        if (code >= 61 && code <= 67) return "kišovito";
        if (code >= 71 && code <= 77) return "snijeg";
        if (code >= 80 && code <= 82) return "pljuskovi";
        if (code == 85 || code == 86) return "snježni pljuskovi";
        if (code >= 95) return "grmljavina";
        return "promjenjivo";
    }

    /**
     * The assistant's answer from Gemini with the user's key (grounded in Google search when useWeb);
     * without a key a web question gets DuckDuckGo's instant answer. Where it came from goes to replyInfo.
     */
    public final String fetchReply(String question, String context, boolean useWeb, String language) throws Exception {
        String key = prefs.getString("elena_gemini_api_key_v3220", "");
        if (key == null || key.isEmpty()) {
            if (!useWeb) {
                throw new java.io.IOException("Nema API ključa");
            }
            // Without a key, a web question gets DuckDuckGo's instant answer.
            JSONObject root = new JSONObject(httpGet(3000, 5000, "https://api.duckduckgo.com/?format=json&no_html=1&no_redirect=1&q=" + encodeQuery(question)));
            String answer = root.optString("AbstractText", "");
            if (answer.isEmpty()) {
                answer = root.optString("Answer", "");
            }
            replyInfo.set("web");
            return answer;
        }
        String prompt = (context == null || context.isEmpty() ? "" : context + "\n\n") + "Odgovori na jeziku " + language + ".\n" + question;
        JSONObject body = new JSONObject().put("contents", new JSONArray().put(new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", prompt)))));
        if (useWeb) {
            body.put("tools", new JSONArray().put(new JSONObject().put("google_search", new JSONObject())));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) openConnection("https://generativelanguage.googleapis.com/v1beta/models/gemini-2.0-flash:generateContent?key=" + encodeQuery(key));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new java.io.IOException("HTTP " + connection.getResponseCode());
        }
        String text;
        try (java.io.InputStream in = connection.getInputStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            text = new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
        JSONObject candidate = new JSONObject(text).getJSONArray("candidates").getJSONObject(0);
        JSONArray parts = candidate.getJSONObject("content").getJSONArray("parts");
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            answer.append(parts.getJSONObject(i).optString("text", ""));
        }
        replyInfo.set(useWeb && candidate.has("groundingMetadata") ? "web" : "gemini");
        return answer.toString().trim();
    }

    // ---- EPG ----

    /** The programme on air now, from the schedule loaded this session (loadSchedule). */
    public final app.ui.ArchiveRange getCurrentProgram(Channel channel) {
        ArrayList<app.ui.ArchiveRange> rows = channel == null ? null : scheduleCache.get(channelKey(channel));
        if (rows == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (app.ui.ArchiveRange row : rows) {
            if (row.start <= now && now < row.end) {
                return row;
            }
        }
        return null;
    }

    /** The channel has a schedule: an EPG id, a portal channel, or rows loaded already. */
    public final boolean hasEpg(Channel channel) {
        if (channel == null) {
            return false;
        }
        ArrayList<app.ui.ArchiveRange> rows = scheduleCache.get(channelKey(channel));
        return (rows != null && !rows.isEmpty()) || (channel.epgId != null && !channel.epgId.isEmpty()) || (channel.url != null && channel.url.startsWith("stalker://"));
    }

    /** The description under the programme title, kept whole in the tag. */
    public final void setDescription(TextView view, String description) {
        view.setTag(description);
        view.setText(description.trim());
    }

    public static void reportEmptySchedule(String sourceId) {
        if (sourceId != null) {
            emptyScheduleSources.add(sourceId);
        }
    }

    /**
     * The Xtream schedule of a channel (get_simple_data_table), kept for getCurrentProgram. Other
     * channels, and calls on the UI thread, give what was loaded before.
     */
    public final ArrayList<app.ui.ArchiveRange> loadSchedule(Channel channel) {
        String key = channelKey(channel);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ArrayList<app.ui.ArchiveRange> cached = scheduleCache.get(key);
            return cached == null ? new ArrayList<>() : new ArrayList<>(cached);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(https?://[^/]+)/(?:live/)?([^/]+)/([^/]+)/(\\d+)(?:\\.\\w+)?$").matcher(channel.url == null ? "" : channel.url);
        if (!m.find()) {
            ArrayList<app.ui.ArchiveRange> cached = scheduleCache.get(key);
            return cached == null ? new ArrayList<>() : new ArrayList<>(cached);
        }
        ArrayList<app.ui.ArchiveRange> rows = new ArrayList<>();
        try {
            String url = m.group(1) + "/player_api.php?username=" + encodeQuery(m.group(2)) + "&password=" + encodeQuery(m.group(3)) + "&action=get_simple_data_table&stream_id=" + m.group(4);
            JSONObject root = new JSONObject(fetchCatalogueText(url));
            JSONArray list = root.optJSONArray("epg_listings");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject row = list.optJSONObject(i);
                if (row != null) {
                    rows.add(scheduleRow(row.optString("id", ""), decodeBase64(row.optString("title", "")), decodeBase64(row.optString("description", "")), row.optLong("start_timestamp") * 1000L, row.optLong("stop_timestamp") * 1000L));
                }
            }
        } catch (Exception e) {
            ArrayList<app.ui.ArchiveRange> cached = scheduleCache.get(key);
            return cached == null ? rows : new ArrayList<>(cached);
        }
        scheduleCache.put(key, rows);
        return new ArrayList<>(rows);
    }

    /** One day of a Stalker channel's schedule from its portal (stalker:// carries portal, MAC, id, cmd). */
    public final ArrayList<app.ui.ArchiveRange> loadStalkerSchedule(Channel channel, long dayStart, int generation, boolean force) throws Exception {
        String[] parts = new String(android.util.Base64.decode(channel.url.substring("stalker://".length()), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8).split("\\n", -1);
        if (parts.length < 4) {
            throw new java.io.IOException("Stalker podaci nisu potpuni");
        }
        JSONObject source = new JSONObject().put("mac_portal", parts[0]).put("mac_address", parts[1]);
        String mac = parts[1].toUpperCase(Locale.US);
        String key = portalBaseUrl(source) + "|" + mac;
        String[] session = force ? null : portalSessions.get(key);
        if (session == null) {
            session = portalHandshake(source);
        }
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(dayStart));
        ArrayList<app.ui.ArchiveRange> rows = new ArrayList<>();
        for (int page = 1; page <= 10; page++) {
            Object answer = portalCall(session[0], key, mac, session[1], app.portal.PortalAuth.mapOf("type", "itv", "action", "get_simple_data_table", "ch_id", parts[2], "date", day, "p", String.valueOf(page), "JsHttpRequest", "1-xml"), 15000);
            Object data = answer instanceof java.util.Map ? ((java.util.Map) answer).get("data") : answer;
            if (!(data instanceof java.util.List) || ((java.util.List) data).isEmpty()) {
                break;
            }
            for (Object item : (java.util.List) data) {
                if (item instanceof java.util.Map) {
                    java.util.Map row = (java.util.Map) item;
                    rows.add(scheduleRow(String.valueOf(row.get("id")), String.valueOf(row.get("name")), row.get("descr") == null ? "" : String.valueOf(row.get("descr")), parseLong(row.get("start_timestamp")) * 1000L, parseLong(row.get("stop_timestamp")) * 1000L));
                }
            }
            Object total = answer instanceof java.util.Map ? ((java.util.Map) answer).get("total_items") : null;
            if (total == null || rows.size() >= parseLong(total)) {
                break;
            }
        }
        if (!rows.isEmpty()) {
            scheduleCache.put(channelKey(channel), rows);
        }
        return rows;
    }

    private static app.ui.ArchiveRange scheduleRow(String id, String title, String description, long start, long end) {
        app.ui.ArchiveRange row = new app.ui.ArchiveRange();
        row.id = id;
        row.title = title;
        row.description = description;
        row.start = start;
        row.end = end;
        return row;
    }

    private static long parseLong(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String decodeBase64(String value) {
        try {
            return new String(android.util.Base64.decode(value, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
    // ---- end of bucket 6 ----
}
