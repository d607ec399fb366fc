/*
 * Turns a tap on a menu row into navigation or a saved setting, with the int action choosing one
 * of four paths: main-menu entries, settings entries, applying an app language, or storing a UI
 * theme. Most paths hand off to MainActivity methods or start another activity. The search,
 * recent, language, EPG, about, playback, remote and group screens are built here in a fixed
 * order: set activity.currentScreen, call buildScreen, call setHeader, add views to
 * activity.content, call setContentView, then request focus. All state lives on the shared
 * MainActivity: currentScreen, content, prefs and the searchGeneration and settingsRevision
 * counters. The settings branch creates the language-row listeners itself, with action 2.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import p2.LayoutFactory;
import menus.MenuClickListener5;
import app.player.TaggedRunnable;
import app.playerui.RotateClickListener;
import app.tasks.DispatchTask;
import watchers.SearchTextWatcher;
import pe.allerix.iptv.DeviceInfoActivityV101;
import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PrivacyActivityV100;
import pe.allerix.iptv.PurchaseActivityV124;

/**
 * Holds only final fields and reads them in onClick, so one instance can serve every later click
 * on the row it is attached to.
 */
public final class MenuClickListener2 implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 main menu, 1 settings, 2 language row, and any other value
     * the theme path.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Depending on action, a main-menu label, a settings label, a language code or a theme key. It
     * is matched by string switch, so letters, case and diacritics must match the case labels
     * exactly. Inside actions 0 and 1 a label with no matching case does nothing.
     */
    public final String value;

    /**
     * Parameters come as activity, value, action, unlike the field order. Callers such as the
     * language rows below pass them in this order.
     */
    public MenuClickListener2(MainActivity activity, String value, int action) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Every branch returns straight after its work, so no case falls through into the next.
        switch (this.action) {
            case 0:
                // main menu entries
                switch (this.value) {
                    case "IZLAZ":
                        this.activity.exitApp();
                        return;
                    case "AI":
                        this.activity.openAssistant();
                        return;
                    // openCategory gets a content type key and the header title. FILMOVI and
                    // SERIJE below use the same call with "movie" and "series".
                    case "TV":
                        this.activity.openCategory("live", "Uživo TV");
                        return;
                    // Builds the recent list inline instead of calling an open method on the
                    // activity. currentScreen is set before buildScreen so the new screen is
                    // already recorded while it is being built.
                    case "NEDAVNO": {
                        this.activity.currentScreen = "recent";
                        LinearLayout screen = this.activity.buildScreen("NEDAVNO", false, true);
                        this.activity.setHeader("Nedavno gledano", "Posljednjih 30 pokrenutih sadržaja na aktivnoj listi.");
                        // Items are read from the list stored under "recent_items". An empty
                        // result takes the early-return branch below.
                        ArrayList items = this.activity.loadItemList("recent_items", true);
                        if (items.isEmpty()) {
                            // The empty case shows a single message in place of a list, and still
                            // calls setContentView so the screen appears.
                            TextView emptyText = this.activity.makeText(18, "Još nema nedavno gledanog sadržaja.");
                            emptyText.setTextColor(-3355444);
                            // Width -1 is MATCH_PARENT. The message gets a fixed 64 dp row.
                            this.activity.content.addView(emptyText, new LinearLayout.LayoutParams(-1, this.activity.dp(64)));
                            this.activity.setContentView(screen);
                            return;
                        }

                        // Non-empty lists are handed to the activity's shared list renderer,
                        // tagged with the same screen key passed to buildScreen.
                        this.activity.showItemList("NEDAVNO", items);
                        this.activity.setContentView(screen);
                        return;
                    }
                    case "FILMOVI":
                        this.activity.openCategory("movie", "Filmovi");
                        return;
                    case "SERIJE":
                        this.activity.openCategory("series", "Serije");
                        return;
                    case "RADIO":
                        this.activity.openRadio();
                        return;
                    case "MULTIMEDIA":
                        this.activity.openMultimedia();
                        return;
                    case "EPG":
                        this.activity.openEpg();
                        return;
                    case "PLEJLISTE":
                        this.activity.openPlaylists();
                        return;
                    case "MOJ POPIS":
                        this.activity.openMyList();
                        return;
                    // Starts the purchase activity as a separate screen. currentScreen is left
                    // unchanged because nothing is built here.
                    case "KUPI LICENCU": {
                        MainActivity activity = this.activity;
                        Intent intent = new Intent(activity, PurchaseActivityV124.class);
                        activity.startActivity(intent);
                        return;
                    }
                    case "PRETRAGA": {
                        this.activity.currentScreen = "search";
                        // The counter goes up each time the search screen opens, so its value
                        // differs from any earlier search screen's.
                        ++this.activity.searchGeneration;
                        LinearLayout screen = this.activity.buildScreen("PRETRAGA", false, true);
                        this.activity.setHeader("Pretraga filmova", "Pretraga spremljenih filmova ovog servera.");
                        LinearLayout searchRow = new LinearLayout(this.activity);
                        searchRow.setOrientation(LinearLayout.HORIZONTAL);
                        EditText input = this.activity.createInput("Upiši naziv filma...");
                        // String tags mark the input, the submit button and the results container,
                        // so they can be found later by tag without keeping references.
                        input.setTag("global_search_input_v147");
                        View submit = this.activity.createButton("TRAŽI");
                        submit.setTag("global_search_submit_v147");
                        // Width 0 with weight 1 gives the input whatever the 130 dp button and its
                        // 10 dp left margin leave. For example, a 600 dp row gives the input 460
                        // dp.
                        searchRow.addView(input, new LinearLayout.LayoutParams(0, this.activity.dp(54), 1.0F));
                        ViewGroup.MarginLayoutParams submitParams = new LinearLayout.LayoutParams(this.activity.dp(130), this.activity.dp(54));
                        submitParams.setMargins(this.activity.dp(10), 0, 0, 0);
                        searchRow.addView(submit, submitParams);
                        // The row is 58 dp high, 4 dp taller than the 54 dp input and button
                        // inside it.
                        // Where the row doesn't fit beside the menu (a phone held upright) it scrolls sideways.
                        android.widget.HorizontalScrollView searchScroll = new android.widget.HorizontalScrollView(this.activity);
                        // fillViewport stretches the row to the scroll view's width when it is
                        // narrower, so the input's weight still fills the line. A wider row
                        // scrolls instead.
                        searchScroll.setFillViewport(true);
                        searchScroll.addView(searchRow);
                        this.activity.content.addView(searchScroll, new LinearLayout.LayoutParams(-1, this.activity.dp(58)));
                        LinearLayout results = new LinearLayout(this.activity);
                        results.setTag("global_search_results_v147");
                        results.setOrientation(LinearLayout.VERTICAL);
                        ScrollView resultsScroll = new ScrollView(this.activity);
                        resultsScroll.addView(results);
                        // Height 0 with weight 1 lets the results area take all vertical space
                        // left under the 58 dp search row. The ScrollView makes long result lists
                        // scrollable.
                        this.activity.content.addView(resultsScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        // The text watcher is built with mode 1 and bound to the activity, not to
                        // this listener.
                        input.addTextChangedListener(new SearchTextWatcher(this.activity, 1));
                        // A single DispatchTask holds the input, the results container and the
                        // submit button. The button and the keyboard action below share it, so
                        // both start the same search.
                        DispatchTask searchTask = new DispatchTask(this.activity, input, results, submit, 6);
                        submit.setOnClickListener(new RotateClickListener(searchTask, 10));
                        input.setOnEditorActionListener(new EditorActionListener(searchTask, 0));
                        this.activity.setContentView(screen);
                        // Focus is requested only after setContentView, when the input is attached
                        // to the window.
                        input.requestFocus();
                        return;
                    }
                    case "POSTAVKE":
                        this.activity.openSettings();
                        return;
                    default:
                        return;
                }

            case 1: {
                // settings entries
                View firstRow = null;
                switch (this.value) {
                    case "Jezik": {
                        this.activity.currentScreen = "settings_language";
                        LinearLayout screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("Jezik", "Odabrani jezik vrijedi za meni, opise i AI titlove");
                        // The label shows the current subtitle language's display name, read when
                        // the screen is built. The button opens the subtitle-language action (code
                        // 15) of MenuClickListener3.
                        View subtitleButton = this.activity.createButton("AI TITL • " + LanguageUtils.displayName(this.activity.getSubtitleLanguage()));
                        subtitleButton.setOnClickListener(new MenuClickListener3(this.activity, 15));
                        this.activity.content.addView(subtitleButton, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        ScrollView scroll = new ScrollView(this.activity);
                        ViewGroup group = LayoutFactory.linearLayout(this.activity, 1);
                        String[] codes = LanguageUtils.supportedLanguages;
                        // Falls back to "system" when no app language is stored. Only the row
                        // whose code equals this string gets the check mark.
                        String current = this.activity.prefs.getString("app_language", "system");
                        // Runs a fixed 124 times over LanguageUtils.supportedLanguages, adding one
                        // 52 dp row per code in array order.
                        for (int i = 0; i < 124; i++) {
                            String code = codes[i];
                            // Unmarked rows get three spaces in place of the check mark and its
                            // two spaces, so the names roughly line up.
                            View row = this.activity.makeMenuRow((code.equals(current) ? "✓  " : "   ") + LanguageUtils.displayName(code), "🌐");
                            // Each row gets its own listener with action 2 and its language code,
                            // so a tap goes to the language branch at the end of onClick.
                            row.setOnClickListener(new MenuClickListener2(this.activity, code, 2));
                            group.addView(row, new LinearLayout.LayoutParams(-1, this.activity.dp(52)));
                            if (firstRow == null) {
                                firstRow = row;
                            }
                        }
                        scroll.addView(group);
                        this.activity.content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        this.activity.setContentView(screen);
                        // The null check covers the case of no rows being created. The first row
                        // gets focus so remote navigation starts at the top of the list.
                        if (firstRow != null) {
                            firstRow.requestFocus();
                        }
                        return;
                    }
                    case "EPG": {
                        this.activity.currentScreen = "settings_epg";
                        LinearLayout screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("EPG", "TV vodič");
                        CheckBox autoBox = new CheckBox(this.activity);
                        autoBox.setText("Automatsko osvježavanje EPG-a");
                        autoBox.setTextColor(-1);
                        // The initial state is read straight from the underlying preferences with
                        // a default of true. Changes are written by PrefToggleListener with code
                        // 5.
                        autoBox.setChecked(this.activity.prefs.prefs.getBoolean("epg_auto", true));
                        autoBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 5));
                        this.activity.content.addView(autoBox, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        CheckBox deepBox = new CheckBox(this.activity);
                        deepBox.setText("Duboki javni EPG fallback (samo M3U/Xtream)");
                        deepBox.setTextColor(-1);
                        // Defaults to off, unlike the auto-refresh box. Its toggle listener uses
                        // code 6.
                        deepBox.setChecked(this.activity.prefs.prefs.getBoolean("epg_deep_all", false));
                        deepBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 6));
                        this.activity.content.addView(deepBox, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        TextView note = this.activity.makeText(12, "Redoslijed: EPG sa servera → ex-YU izvori → Europa → opcionalni veliki ALL izvor. Za slab internet ostavite Duboki fallback ugašen.");
                        note.setTextColor(-7829368);
                        // The fixed 72 dp height fits the multi-line note at 12 sp.
                        this.activity.content.addView(note, new LinearLayout.LayoutParams(-1, this.activity.dp(72)));
                        View openGuide = this.activity.createButton("Otvori EPG vodič");
                        // Opens the EPG guide through MenuClickListener3 action 17.
                        openGuide.setOnClickListener(new MenuClickListener3(this.activity, 17));
                        this.activity.content.addView(openGuide, new LinearLayout.LayoutParams(this.activity.dp(240), this.activity.dp(52)));
                        this.activity.setContentView(screen);
                        // Focus starts on the first checkbox, after the screen is attached.
                        autoBox.requestFocus();
                        return;
                    }
                    case "O aplikaciji": {
                        this.activity.currentScreen = "settings_about";
                        LinearLayout screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("Aurora Media Player", "AI IPTV & Media Player");
                        ScrollView scroll = new ScrollView(this.activity);
                        scroll.setFillViewport(true);
                        // Making the scroll view focusable, in touch mode too, lets a remote focus
                        // and scroll this mostly text page.
                        scroll.setFocusable(true);
                        scroll.setFocusableInTouchMode(true);
                        LinearLayout body = new LinearLayout(this.activity);
                        body.setOrientation(LinearLayout.VERTICAL);
                        // The right padding (16 dp) is larger than the left (6 dp). The bottom 24
                        // dp leaves room after the last paragraph.
                        body.setPadding(this.activity.dp(6), this.activity.dp(4), this.activity.dp(16), this.activity.dp(24));
                        StringBuilder info = new StringBuilder("Verzija ");
                        String versionName = "4.1.56";
                        try {
                            // Reads versionName from the installed package. The lookup can throw,
                            // in which case the literal assigned above is kept.
                            versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
                        } catch (Exception e) {
                            // keep the built-in version text
                        }

                        // The builder starts with "Verzija ", then the version name, then the
                        // fixed feature lines, all in one TextView.
                        TextView infoText = this.activity.makeText(15, info.append(versionName).append("\nMedia3 / ExoPlayer\nM3U / Xtream / MAC-Stalker\nLocal-first baza • TV/filmovi/serije 7 dana • Radio 7 dana • zajednički EPG 24h").toString());
                        infoText.setTextColor(-3355444);
                        body.addView(infoText, new LinearLayout.LayoutParams(-1, -2));
                        View privacyButton = this.activity.createButton("Privatnost i politika privatnosti");
                        // Privacy, license and intro buttons each open a MenuClickListener3 action
                        // (12, 13 and 8). They are stacked with WRAP_CONTENT height.
                        privacyButton.setOnClickListener(new MenuClickListener3(this.activity, 12));
                        body.addView(privacyButton, new LinearLayout.LayoutParams(-1, -2));
                        View licenseButton = this.activity.createButton("Licenca i aktivacija poklonjenog ključa");
                        licenseButton.setOnClickListener(new MenuClickListener3(this.activity, 13));
                        body.addView(licenseButton, new LinearLayout.LayoutParams(-1, -2));
                        View introButton = this.activity.createButton("Uvodni video");
                        introButton.setOnClickListener(new MenuClickListener3(this.activity, 8));
                        body.addView(introButton, new LinearLayout.LayoutParams(-1, -2));
                        // The leading newline adds a blank line above the heading.
                        TextView legalTitle = this.activity.makeText(16, "\nPRAVNA NAPOMENA");
                        legalTitle.setTextColor(-1);
                        body.addView(legalTitle, new LinearLayout.LayoutParams(-1, -2));
                        TextView legalText = this.activity.makeText(13, "Aurora Media Player je isključivo multimedijski player. Aplikacija ne sadrži, ne pruža, ne prodaje, ne hostuje, ne retransmituje niti distribuira TV kanale, filmove, serije, IPTV liste, portale, streamove ili drugi medijski sadržaj.\n\nDeveloper ne isporučuje pristupne podatke, URL adrese, MAC adrese, M3U/Xtream račune niti druge izvore sadržaja. Korisnik sam dodaje vlastite izvore i odgovoran je da za njihov pristup i korištenje ima sva potrebna prava, licence i dopuštenja.\n\nAplikacija nije namijenjena neovlaštenom pristupu, zaobilaženju zaštite, distribuciji ili reprodukciji sadržaja kojim se krše autorska i srodna prava, uvjeti pružatelja usluge ili važeći zakoni. Developer ne podržava niti odobrava takvu upotrebu.\n\nU mjeri dopuštenoj zakonom, developer ne odgovara za sadržaj, izvore ili pristupne podatke koje korisnik sam doda niti za posljedice njihove neovlaštene ili nezakonite upotrebe. Nazivi, žigovi i sadržaji trećih strana pripadaju njihovim odgovarajućim vlasnicima.");
                        legalText.setTextColor(-3355444);
                        // The extra 1.12 multiplier widens line spacing for the long legal
                        // paragraphs.
                        legalText.setLineSpacing(0.0F, 1.12F);
                        body.addView(legalText, new LinearLayout.LayoutParams(-1, -2));
                        // FrameLayout params are used because ScrollView extends FrameLayout.
                        // WRAP_CONTENT height lets the body grow past the screen and scroll.
                        scroll.addView(body, new FrameLayout.LayoutParams(-1, -2));
                        this.activity.content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        this.activity.setContentView(screen);
                        // Focus goes to the scroll view itself, since the body holds text and
                        // buttons in one scrolling column.
                        scroll.requestFocus();
                        return;
                    }
                    case "Izgled":
                        this.activity.openAppearanceSettings();
                        return;
                    case "Ažuriranje":
                        // The update screen is shown first. The check then runs with true as its
                        // argument.
                        this.activity.showUpdateScreen();
                        this.activity.updateChecker.checkForUpdate(true);
                        return;
                    case "Održavanje":
                        this.activity.openMaintenance();
                        return;
                    case "Elena":
                        this.activity.openAssistant();
                        return;
                    case "Plejliste":
                        this.activity.openPlaylists();
                        return;
                    case "Informacije o uređaju":
                        this.activity.startActivity(new Intent(this.activity, DeviceInfoActivityV101.class));
                        return;
                    case "Privatnost":
                        this.activity.startActivity(new Intent(this.activity, PrivacyActivityV100.class));
                        return;
                    case "Osvježi sve liste":
                        // Opens the playlists screen before starting the full refresh, so the
                        // refresh runs with that screen showing.
                        this.activity.openPlaylists();
                        this.activity.refreshAllLists();
                        return;
                    case "Osvježi liste":
                        this.activity.refreshLists();
                        return;
                    case "Reprodukcija": {
                        this.activity.currentScreen = "settings_playback";
                        // The screen is kept as a plain View here because it is only passed on and
                        // posted to, never changed as a LinearLayout.
                        View screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("Reprodukcija", "Player i buffer");
                        ScrollView scroll = new ScrollView(this.activity);
                        ViewGroup group = LayoutFactory.linearLayout(this.activity, 1);
                        TextView bufferTitle = this.activity.makeText(12, "BUFFER / BRZINA PREBACIVANJA");
                        // The accent color is read once and reused for every section title on this
                        // screen.
                        int accent = this.activity.accentColor();
                        bufferTitle.setTextColor(accent);
                        group.addView(bufferTitle, new LinearLayout.LayoutParams(-1, this.activity.dp(34)));
                        // buffer seconds per option, -1 is automatic
                        int[] bufferValues = new int[]{-1, 0, 3, 5, 15, 30, 60};
                        // Labels match bufferValues by index: index 0 is AUTO, index 4 is "15 s".
                        // Both arrays must keep the same length and order.
                        String[] bufferLabels = new String[]{"AUTO • 0 / 5 / 15 s prema vezi", "TURBO • 0 s", "BRZI • 3 s", "Slabija veza • 5 s", "Nestabilna veza • 15 s", "Ručno • 30 s", "Ručno • 60 s"};
                        Spinner bufferSpinner = new Spinner(this.activity);
                        bufferSpinner.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, bufferLabels));
                        // Finds the index whose value equals the current buffer seconds. For
                        // example, 15 gives index 4. A value not in the array leaves index 0, the
                        // AUTO entry.
                        int currentBuffer = this.activity.getBufferSeconds();
                        int selected = 0;

                        for (int i = 0; i < 7; i++) {
                            if (bufferValues[i] == currentBuffer) {
                                selected = i;
                            }
                        }

                        bufferSpinner.setSelection(selected);
                        bufferSpinner.setFocusable(true);
                        bufferSpinner.setFocusableInTouchMode(true);
                        // The listener gets the same bufferValues array, so it can turn a chosen
                        // position back into seconds.
                        bufferSpinner.setOnItemSelectedListener(new BufferSizeSelectListener(this.activity, bufferValues));
                        group.addView(bufferSpinner, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        TextView qualityTitle = this.activity.makeText(12, "KVALITETA SLIKE");
                        qualityTitle.setTextColor(accent);
                        group.addView(qualityTitle, new LinearLayout.LayoutParams(-1, this.activity.dp(34)));
                        String[] qualityLabels = new String[]{"AUTO (min. 480p)", "480p / štednja interneta", "720p HD", "1080p FHD", "Original / bez ograničenja"};
                        Spinner qualitySpinner = new Spinner(this.activity);
                        qualitySpinner.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, qualityLabels));
                        // The stored quality index is clamped to 0..4 to fit the five labels. For
                        // example, 7 becomes 4 and -2 becomes 0.
                        qualitySpinner.setSelection(Math.max(0, Math.min(4, this.activity.prefs.prefs.getInt("video_quality", 0))));
                        qualitySpinner.setFocusable(true);
                        // The quality, audio and external-player spinners share
                        // SettingsSelectListener, told apart by codes 0, 1 and 2.
                        qualitySpinner.setOnItemSelectedListener(new SettingsSelectListener(this.activity, 0));
                        group.addView(qualitySpinner, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        TextView qualityNote = this.activity.makeText(12, "AUTO nema umjetni limit brzine ni bitratea. Media3 koristi punu vezu i kvalitetu koju server nudi. Ručne 480p/720p/1080p opcije ograničavaju kvalitetu samo ako ih korisnik sam izabere.");
                        qualityNote.setTextColor(-7829368);
                        qualityNote.setPadding(0, 0, 0, this.activity.dp(8));
                        group.addView(qualityNote, new LinearLayout.LayoutParams(-1, this.activity.dp(92)));
                        TextView audioTitle = this.activity.makeText(12, "JEZIK FILMA / SERIJE");
                        audioTitle.setTextColor(accent);
                        group.addView(audioTitle, new LinearLayout.LayoutParams(-1, this.activity.dp(30)));
                        String[] audioLabels = new String[]{"English • default kada postoji", "Original / server default", "Prati jezik playera"};
                        Spinner audioSpinner = new Spinner(this.activity);
                        audioSpinner.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, audioLabels));
                        // The stored audio choice maps to a position: "original" gives 1, "player"
                        // gives 2, and anything else, including the default "en", gives 0.
                        String preferredAudio = this.activity.prefs.getString("preferred_audio_v4110", "en");
                        selected = 0;
                        if ("original".equals(preferredAudio)) {
                            selected = 1;
                        } else if ("player".equals(preferredAudio)) {
                            selected = 2;
                        }

                        audioSpinner.setSelection(selected);
                        audioSpinner.setFocusable(true);
                        audioSpinner.setOnItemSelectedListener(new SettingsSelectListener(this.activity, 1));
                        group.addView(audioSpinner, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        TextView audioNote = this.activity.makeText(12, "Ako video ima više audio traka, player po defaultu bira engleski. Ako engleski ne postoji, ostavlja originalnu/server default traku. Ručni izbor se pamti za taj naslov.");
                        audioNote.setTextColor(-7829368);
                        group.addView(audioNote, new LinearLayout.LayoutParams(-1, this.activity.dp(76)));
                        // Each time this screen opens it writes live_translate as false through
                        // the activity's editor. It then bumps settingsRevision and queues
                        // BackgroundTask2 code 14 on the UI thread.
                        EncryptingEditor editor = (EncryptingEditor) this.activity.prefs.edit();
                        editor.putBoolean("live_translate", false);
                        editor.apply();
                        ++this.activity.settingsRevision;
                        this.activity.runOnUiThread(new BackgroundTask2(this.activity, 14));
                        TextView externalTitle = this.activity.makeText(12, "VANJSKI PLAYER");
                        externalTitle.setTextColor(accent);
                        group.addView(externalTitle, new LinearLayout.LayoutParams(-1, this.activity.dp(30)));
                        String[] externalLabels = new String[]{"Interni Aurora player", "Pitaj svaki put", "Uvijek vanjski player"};
                        Spinner externalSpinner = new Spinner(this.activity);
                        externalSpinner.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, externalLabels));
                        // The stored mode is clamped to 0..2 to fit the three external-player
                        // labels.
                        externalSpinner.setSelection(Math.max(0, Math.min(2, this.activity.prefs.prefs.getInt("external_player_mode", 0))));
                        externalSpinner.setFocusable(true);
                        externalSpinner.setOnItemSelectedListener(new SettingsSelectListener(this.activity, 2));
                        group.addView(externalSpinner, new LinearLayout.LayoutParams(-1, this.activity.dp(54)));
                        View speakerButton = this.activity.createButton("AI TITL • rod govornika");
                        speakerButton.setOnClickListener(new MenuClickListener3(this.activity, 2));
                        // Added without explicit layout params, like the backup note and backup
                        // buttons below, so these take the group's default params.
                        group.addView(speakerButton);
                        CheckBox simpleBox = new CheckBox(this.activity);
                        simpleBox.setText("AI TITL • pojednostavljeni prirodni prevod");
                        simpleBox.setTextColor(-1);
                        simpleBox.setChecked(this.activity.prefs.prefs.getBoolean("ai_simple_translation_v4110", true));
                        // The simplified-translation box defaults to on. Its changes go through
                        // PrefToggleListener code 1.
                        simpleBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 1));
                        group.addView(simpleBox, new LinearLayout.LayoutParams(-1, this.activity.dp(52)));
                        TextView subtitleNote = this.activity.makeText(12, "FILMOVI / SERIJE: titl prati jezik playera ili ručno izabrani AI jezik. AI prevod koristi pojednostavljeni govor bez zagrada i nepotrebnih oznaka. Audio po defaultu bira English kada postoji; inače ostaje original/server default.");
                        subtitleNote.setTextColor(-7829368);
                        group.addView(subtitleNote, new LinearLayout.LayoutParams(-1, this.activity.dp(70)));
                        CheckBox hwBox = new CheckBox(this.activity);
                        hwBox.setText("Hardversko dekodiranje");
                        hwBox.setTextColor(-1);
                        hwBox.setChecked(this.activity.prefs.prefs.getBoolean("hw_decode", true));
                        // The hardware-decode, remember-last and startup checkboxes use toggle
                        // codes 2, 3 and 4 and default to on when nothing is stored.
                        hwBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 2));
                        group.addView(hwBox, new LinearLayout.LayoutParams(-1, this.activity.dp(52)));
                        CheckBox rememberBox = new CheckBox(this.activity);
                        rememberBox.setText("Zapamti zadnji kanal");
                        rememberBox.setTextColor(-1);
                        rememberBox.setChecked(this.activity.prefs.prefs.getBoolean("remember_last", true));
                        rememberBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 3));
                        group.addView(rememberBox, new LinearLayout.LayoutParams(-1, this.activity.dp(52)));
                        CheckBox startupBox = new CheckBox(this.activity);
                        startupBox.setText("Pokreni zadnji kanal pri startu • FULLSCREEN");
                        startupBox.setTextColor(-1);
                        startupBox.setChecked(this.activity.prefs.prefs.getBoolean("startup_last_fullscreen", true));
                        startupBox.setOnCheckedChangeListener(new PrefToggleListener(this.activity, 4));
                        group.addView(startupBox, new LinearLayout.LayoutParams(-1, this.activity.dp(52)));
                        TextView startupNote = this.activity.makeText(12, "Isključeno: aplikacija odmah otvara lokalno spremljene kanale, logotipe i EPG bez pokretanja streama. Uključeno: zadnji kanal se pri startu otvara direktno preko cijelog ekrana.");
                        startupNote.setTextColor(-7829368);
                        group.addView(startupNote, new LinearLayout.LayoutParams(-1, this.activity.dp(72)));
                        TextView backupNote = this.activity.makeText(12, "SIGURNOSNA KOPIJA: Odaberite mapu u Dokumentima ili na USB-u. Dvije naizmjenične ZIP kopije čuvaju servere, liste, naučene profile, EPG, logotipe i postavke izvan aplikacije. Nakon deinstalacije ponovo odaberite noviju ispravnu kopiju kroz Vrati sigurnosnu kopiju. Pri običnom updateu podaci ostaju. Kopije sadrže pristupne podatke — čuvajte ih privatno. Automatska Android cloud kopija i prijenos na drugi uređaj isključeni su radi zaštite pristupnih podataka. Za promjenu uređaja koristite svoju ručnu kopiju.");
                        backupNote.setTextColor(-3355444);
                        group.addView(backupNote);
                        View chooseFolder = this.activity.createButton("Odaberi mapu za potpunu kopiju");
                        // The four backup buttons map to MenuClickListener3 actions 3 to 6: choose
                        // folder, restore, update now, and wipe.
                        chooseFolder.setOnClickListener(new MenuClickListener3(this.activity, 3));
                        group.addView(chooseFolder);
                        View restoreBackup = this.activity.createButton("Vrati sigurnosnu kopiju");
                        restoreBackup.setOnClickListener(new MenuClickListener3(this.activity, 4));
                        group.addView(restoreBackup);
                        View updateBackup = this.activity.createButton("Ažuriraj kopiju sada");
                        updateBackup.setOnClickListener(new MenuClickListener3(this.activity, 5));
                        group.addView(updateBackup);
                        View wipeData = this.activity.createButton("Obriši podatke i odabranu kopiju");
                        wipeData.setOnClickListener(new MenuClickListener3(this.activity, 6));
                        group.addView(wipeData);
                        // Collects, in layout order, the direct children of the group that are
                        // focusable and enabled at this moment. Anything else is left out of the
                        // focus chain.
                        ArrayList focusables = new ArrayList<>();

                        for (int i = 0; i < group.getChildCount(); i++) {
                            View child = group.getChildAt(i);
                            if (child.isFocusable() && child.isEnabled()) {
                                focusables.add(child);
                            }
                        }

                        // The chain is set up before the group is added to the scroll view and
                        // before the screen is shown. It uses the list collected just above.
                        this.activity.setupFocusChain(scroll, focusables);
                        scroll.addView(group);
                        this.activity.content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        this.activity.setContentView(screen);
                        // The buffer spinner, the first control on the page, gets focus after the
                        // screen is attached.
                        bufferSpinner.requestFocus();
                        // Posting to the screen runs TaggedRunnable code 23 on a later pass of the
                        // view's message queue, after the current layout work. It gets the screen
                        // and the buffer spinner.
                        screen.post(new TaggedRunnable(23, this.activity, screen, bufferSpinner));
                        return;
                    }
                    case "Licenca": {
                        MainActivity activity = this.activity;
                        // Like the purchase entry, opens a separate activity without changing
                        // currentScreen.
                        Intent intent = new Intent(activity, LicenseActivityV100.class);
                        activity.startActivity(intent);
                        return;
                    }
                    case "Daljinski upravljač": {
                        this.activity.currentScreen = "settings_remote";
                        LinearLayout screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("Daljinski upravljač", "TV navigacija");
                        TextView keysText = this.activity.makeText(14, "OK  • otvori / pregled\nOK na pokrenutom kanalu  • fullscreen\n← na kanalu  • povratak na grupe\n↑ ↓  • kretanje kroz listu\nBACK  • korak nazad\nCHANNEL + / -  • kanal gore / dolje");
                        keysText.setTextColor(-3355444);
                        // A fixed 210 dp box holds the six key lines at 14 sp.
                        this.activity.content.addView(keysText, new LinearLayout.LayoutParams(-1, this.activity.dp(210)));
                        this.activity.setContentView(screen);
                        return;
                    }
                    case "Uređivanje grupa": {
                        this.activity.currentScreen = "settings_groups";
                        LinearLayout screen = this.activity.buildScreen("POSTAVKE", false, true);
                        this.activity.setHeader("Uređivanje grupa", "Live • filmovi • serije");
                        ScrollView scroll = new ScrollView(this.activity);
                        ViewGroup group = LayoutFactory.linearLayout(this.activity, 1);
                        // Each entry holds a row title, a subtitle, a type key ("live", "movie" or
                        // "series") and a further label. The whole array goes to the row's click
                        // listener.
                        String[][] groupTypes = new String[][]{{"LIVE grupe", "TV kanali i Live kategorije", "live", "Live TV grupe"}, {"FILMSKE grupe", "Filmovi / videoteka", "movie", "Grupe filmova / videoteke"}, {"SERIJSKE grupe", "Serije / sezone", "series", "Grupe serija"}};

                        for (int i = 0; i < 3; i++) {
                            String[] groupType = groupTypes[i];
                            LinearLayout row = LayoutFactory.linearLayout(this.activity, 1);
                            row.setPadding(this.activity.dp(14), this.activity.dp(6), this.activity.dp(12), this.activity.dp(5));
                            // Rows are made focusable and clickable by hand because a plain
                            // LinearLayout is neither, and without this a remote could not reach
                            // or press them.
                            row.setFocusable(true);
                            row.setClickable(true);
                            // A dark rounded fill with a 1 dp lighter stroke. The 8 is passed
                            // straight to roundedBackground.
                            GradientDrawable background = this.activity.roundedBackground(Color.rgb(10, 10, 12), 8);
                            background.setStroke(this.activity.dp(1), Color.rgb(32, 32, 37));
                            row.setBackground(background);
                            TextView title = this.activity.makeText(15, groupType[0]);
                            title.setTextColor(-1);
                            title.setTypeface(Typeface.create("sans-serif-medium", 0));
                            TextView subtitle = this.activity.makeText(11, groupType[1]);
                            subtitle.setTextColor(Color.rgb(135, 135, 143));
                            // Title 27 dp plus subtitle 23 dp plus 6 dp top and 5 dp bottom
                            // padding is 61 dp. That fits inside the 62 dp row height set below.
                            row.addView(title, new LinearLayout.LayoutParams(-1, this.activity.dp(27)));
                            row.addView(subtitle, new LinearLayout.LayoutParams(-1, this.activity.dp(23)));
                            // The focus listener gets both text views, so it can restyle them when
                            // the row gains or loses focus.
                            row.setOnFocusChangeListener(new FocusHighlightListener(this.activity, title, subtitle, 1));
                            // MenuClickListener5 with action 1 gets the full string array for this
                            // group type.
                            row.setOnClickListener(new MenuClickListener5(1, this.activity, groupType));
                            ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(-1, this.activity.dp(62));
                            rowParams.setMargins(0, 0, 0, this.activity.dp(6));
                            group.addView(row, rowParams);
                            // Only the LIVE row, the first in the table, is kept here and later
                            // focused.
                            if (firstRow == null) {
                                firstRow = row;
                            }
                        }

                        scroll.addView(group);
                        this.activity.content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        this.activity.setContentView(screen);
                        if (firstRow != null) {
                            firstRow.requestFocus();
                        }

                        return;
                    }
                    default:
                        return;
                }
            }
            case 2:
                // language row
                if (this.activity.applyLanguage(this.value)) {
                    this.activity.showToast("Jezik: " + LanguageUtils.displayName(this.value));
                    // recreate rebuilds the activity, so the screens are built again after the
                    // language change.
                    this.activity.recreate();
                }
                return;
            default: {
                // theme row
                EncryptingEditor editor = (EncryptingEditor) this.activity.prefs.edit();
                editor.putString("ui_theme", this.value);
                editor.apply();
                String themeName;
                // Maps the key to its display name. Any other key, such as "red", falls to the
                // default and is shown as "AI Orange".
                switch (this.value) {
                    case "blue":
                        themeName = "Cyber Blue";
                        break;
                    case "gold":
                        themeName = "Gold Premium";
                        break;
                    case "pink":
                        themeName = "Neon Pink";
                        break;
                    case "green":
                        themeName = "Emerald Green";
                        break;
                    default:
                        themeName = "AI Orange";
                        break;
                }
                this.activity.showToast("Tema: ".concat(themeName));
                // Reopens the appearance screen after the preference is saved.
                this.activity.openAppearanceSettings();
                return;
            }
        }
    }
}
