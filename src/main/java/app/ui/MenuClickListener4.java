/*
 * Click handler whose kind picks one action. Kinds 0, 2 and 3 start a request with a fixed code,
 * and kind 1 shows the overview. Kinds 4 to 6 build the add-source forms for an M3U URL, an Xtream
 * account and a MAC portal. Kinds 7, 8 and every other value open radio lists. Each form is laid
 * out in the page returned by buildScreen, filled through c.content, and then set as the content
 * view with focus on its name field. Its buttons get listeners that hold the form's input fields.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import p2.LayoutFactory;
import pe.allerix.iptv.MainActivity;
import app.dispatch2.TextInsertListener;

/*
 * Handles click events from the main menu and playlist screens.
 * The button kind selects the action: opening a screen, building an add-playlist form or showing a radio list.
 */
public final class MenuClickListener4 implements android.view.View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MenuClickListener4(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(android.view.View v) {
        MainActivity c = activity;
        String[] strArr = MainActivity.stringTable;
        switch (this.kind) {
            case 1:
                c.showOverview();
                return;
            case 2:
                // The request codes are passed through as they are; what each one starts is
                // decided by startRequest.
                c.startRequest(40715);
                return;
            case 3:
                c.startRequest(40713);
                return;
            case 4:
                // The three add-source forms set the same screen tag.
                c.currentScreen = "edit_source_v4038";
                LinearLayout m3uPage = c.buildScreen("LISTE", false, true);
                c.setHeader("Dodaj novu M3U listu", "Stare spremljene liste ostaju sačuvane.");
                EditText m3uName = c.createInput("Naziv liste");
                EditText m3uUrl = c.createInput("http://.../lista.m3u");
                // The URL field gets the scheme only when it is empty, and the cursor is placed
                // after it so typing continues the address.
                if (m3uUrl.getText() == null || m3uUrl.getText().length() == 0) {
                    m3uUrl.setText("http://");
                    m3uUrl.setSelection(m3uUrl.length());
                }
                c.addInput(m3uName);
                c.addInput(m3uUrl);
                ViewGroup content = c.content;
                ViewGroup shortcutRow = LayoutFactory.linearLayout(c, 0);
                // Shortcut buttons insert common URL fragments into the URL field
                View colonButton = c.createButton(":");
                colonButton.setOnClickListener(new TextInsertListener(2, m3uUrl, ":"));
                View pathButton = c.createButton("/c/");
                pathButton.setOnClickListener(new TextInsertListener(2, m3uUrl, "/c/"));
                View domainButton = c.createButton(".com:");
                domainButton.setOnClickListener(new TextInsertListener(2, m3uUrl, ".com:"));
                View httpsButton = c.createButton("https://");
                httpsButton.setOnClickListener(new TextInsertListener(2, m3uUrl, "https://"));
                // Width 0 with weight 1 gives the four shortcut buttons equal shares of the row;
                // the row is 48 dp high around 46 dp buttons.
                shortcutRow.addView(colonButton, new LinearLayout.LayoutParams(0, c.dp(46), 1f));
                shortcutRow.addView(pathButton, new LinearLayout.LayoutParams(0, c.dp(46), 1f));
                shortcutRow.addView(domainButton, new LinearLayout.LayoutParams(0, c.dp(46), 1f));
                shortcutRow.addView(httpsButton, new LinearLayout.LayoutParams(0, c.dp(46), 1f));
                content.addView(shortcutRow, new LinearLayout.LayoutParams(-1, c.dp(48)));

                LinearLayout actionRow = new LinearLayout(c);
                actionRow.setOrientation(LinearLayout.HORIZONTAL);
                actionRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
                View loadUrlButton = c.createButton("Dodaj URL i učitaj");
                View pickFileButton = c.createButton("📁 ODABERI FAJL");
                // Both action buttons are a fixed 250 x 56 dp, with a 12 dp left margin on the
                // second.
                actionRow.addView(loadUrlButton, new LinearLayout.LayoutParams(c.dp(250), c.dp(56)));
                ViewGroup.MarginLayoutParams pickParams = new LinearLayout.LayoutParams(c.dp(250), c.dp(56));
                pickParams.setMargins(c.dp(12), 0, 0, 0);
                actionRow.addView(pickFileButton, pickParams);
                c.content.addView(actionRow);
                // The load button gets the URL and name fields with kind 0, while the file picker
                // gets only the name field with kind 1.
                loadUrlButton.setOnClickListener(new MainButtonListener(c, m3uUrl, m3uName, 0));
                pickFileButton.setOnClickListener(new InputActionListener(c, m3uName, 1));
                // The page becomes the content view only after every field and button is attached,
                // and focus is requested after that.
                c.setContentView(m3uPage);
                m3uName.requestFocus();
                break;
            case 0:
                c.startRequest(40714);
                return;
            case 6:
                c.currentScreen = "edit_source_v4038";
                LinearLayout rootContainer = c.buildScreen("LISTE", false, true);

                c.setHeader("Dodaj novi MAC / Stalker portal", "Unesite samo server i port te MAC. Nastavak portala aplikacija pronalazi automatski.");
                // This form holds more fields than the others, so it goes in a ScrollView;
                // fillViewport stretches the column to at least the visible height, and the 40 dp
                // bottom padding keeps the last hint off the edge.
                android.widget.ScrollView scrollView = new android.widget.ScrollView(c);
                scrollView.setFillViewport(true);
                scrollView.setVerticalScrollBarEnabled(true);
                LinearLayout scrollContainer = new LinearLayout(c);
                scrollContainer.setOrientation(LinearLayout.VERTICAL);
                scrollContainer.setPadding(0, 0, c.dp(10), c.dp(40));

                EditText nameInput = c.createInput("Naziv liste");
                EditText hostInput = c.createInput("server.com:port");
                EditText macInput = c.createInput("MAC obavezan • XX:XX:XX:XX:XX:XX");
                EditText id1Input = c.createInput("ID1 / device_id (opcionalno)");
                EditText id2Input = c.createInput("ID2 / device_id2 (opcionalno)");
                EditText serialInput = c.createInput("Serial / SN (opcionalno)");
                EditText keyInput = c.createInput("KEY / Signature (opcionalno)");
                // MAC formatting is attached to the field first, then a fixed prefix is set when
                // the field is empty, with the cursor placed after it.
                MainActivity.applyMacFormatting(macInput);
                if (macInput.getText() == null || macInput.getText().length() == 0) { macInput.setText("00:1A:79:"); macInput.setSelection(macInput.length()); }

                scrollContainer.addView(nameInput, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                // The host field is added through its wrapper from wrapHostInput, not on its own.
                scrollContainer.addView(c.wrapHostInput(hostInput), new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                scrollContainer.addView(macInput, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                View useLocalMacButton = c.createButton("Koristi mrežni MAC ovog uređaja");
                scrollContainer.addView(useLocalMacButton, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                // Here InputActionListener kind 0 targets the MAC field; kind 1 of the same class
                // serves the M3U file picker with the name field.
                useLocalMacButton.setOnClickListener(new InputActionListener(c, macInput, 0));

                android.widget.TextView macNote = c.makeText(12, "Ovo je opcionalno. Ako Android sakrije mrežni MAC, unesite MAC adresu koju je portal dodijelio vašem uređaju.");
                macNote.setTextColor(android.graphics.Color.GRAY);
                scrollContainer.addView(macNote, new LinearLayout.LayoutParams(-1, -2));
                c.addSpacer(scrollContainer);

                android.widget.TextView magIdNote = c.makeText(12, "MAG ID podaci su opcionalni. Ako ih ostavite prazne, Play Store verzija koristi samo uneseni MAC i standardni portal profil. Ako ih ručno unesete, koriste se tačno vaše vrijednosti.");
                magIdNote.setTextColor(android.graphics.Color.GRAY);
                scrollContainer.addView(magIdNote, new LinearLayout.LayoutParams(-1, -2));
                c.addSpacer(scrollContainer);

                scrollContainer.addView(id1Input, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                scrollContainer.addView(id2Input, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                scrollContainer.addView(serialInput, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);
                scrollContainer.addView(keyInput, new LinearLayout.LayoutParams(-1, c.dp(48)));
                c.addSpacer(scrollContainer);

                View importMacDetailsButton = c.createButton("📁 Uvezi ID1 / ID2 / Serial / Key");
                scrollContainer.addView(importMacDetailsButton, new LinearLayout.LayoutParams(c.dp(340), c.dp(52)));
                c.addSpacer(scrollContainer);
                // Import gets the four optional ID fields in the order ID1, ID2, serial, key with
                // kind 1.
                importMacDetailsButton.setOnClickListener(new FormActionListener(c, id1Input, id2Input, serialInput, keyInput, 1));

                View addButton = c.createButton("Dodaj i provjeri portal");
                scrollContainer.addView(addButton, new LinearLayout.LayoutParams(c.dp(300), c.dp(56)));

                android.widget.TextView macHint = c.makeText(13, "Svaki portal/MAC i njegovi MAG ID podaci čuvaju se kao zasebna lista. Možete ih kasnije urediti.");
                macHint.setTextColor(android.graphics.Color.GRAY);
                macHint.setPadding(0, c.dp(12), 0, c.dp(20));
                scrollContainer.addView(macHint, new LinearLayout.LayoutParams(-1, -2));

                scrollView.addView(scrollContainer, new android.widget.FrameLayout.LayoutParams(-1, -2));
                // Height 0 with weight 1 lets the scroll view take the space left below the
                // header.
                c.content.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1f));
                // The saver receives all seven fields in the order host, MAC, name, then the four
                // optional IDs.
                addButton.setOnClickListener(new MacPlaylistSaver(c, hostInput, macInput, nameInput, id1Input, id2Input, serialInput, keyInput));

                c.setContentView(rootContainer);
                nameInput.requestFocus();
                break;
            case 5:
                c.currentScreen = "edit_source_v4038";
                LinearLayout xtreamPage = c.buildScreen("LISTE", false, true);
                c.setHeader("Dodaj novi Xtream nalog", "Stare spremljene liste ostaju sačuvane.");
                EditText xtreamName = c.createInput("Naziv liste");
                EditText xtreamHost = c.createInput("server.com:port");
                EditText xtreamUser = c.createInput("Korisničko ime");
                EditText xtreamPass = c.createInput("Lozinka");
                c.addInput(xtreamName);
                // The Xtream host wrapper goes straight into content, followed by a 10 dp Space
                // before the user and password fields.
                c.content.addView(c.wrapHostInput(xtreamHost), new LinearLayout.LayoutParams(-1, c.dp(48)));
                android.widget.Space spacer = new android.widget.Space(c);
                c.content.addView(spacer, new LinearLayout.LayoutParams(1, c.dp(10)));
                c.addInput(xtreamUser);
                c.addInput(xtreamPass);
                View addXtreamButton = c.createButton("Dodaj i učitaj");
                c.content.addView(addXtreamButton, new LinearLayout.LayoutParams(c.dp(220), c.dp(56)));
                // FormActionListener kind 0 takes host, user, password and name in that order,
                // unlike kind 1, which takes the four MAC ID fields.
                addXtreamButton.setOnClickListener(new FormActionListener(c, xtreamHost, xtreamUser, xtreamPass, xtreamName, 0));
                c.setContentView(xtreamPage);
                xtreamName.requestFocus();
                break;
            case 7:
                // Each radio case sets region and section before showing a list; this case and the
                // default also reset radioPage to 0, while case 8 leaves radioPage unchanged.
                c.radioRegion = "exyu";
                c.radioSection = 6;
                c.radioPage = 0;
                // The name list gives accented and plain spellings side by side, for example Bihać
                // and Bihac, along with alternative station names.
                c.showRadioStations("BiH • Krajina / USK", new String[]{"Radio Velkaton", "Velkaton", "Radio Krajina", "Krajina Radio", "Koprivljanski Radio", "Koprivna Radio", "Radio Cazin", "Cazin", "Radio Bihać", "Radio Bihac", "Radio M Bihać", "Radio M Bihac", "Radio USK", "Unsko Sanski", "Radio Bužim", "Radio Buzim", "Bosanska Krupa", "Radio Bosanska Krupa", "Velika Kladuša", "Velika Kladusa", "Sanski Most", "Radio Sana", "Ključ", "Kljuc", "Bosanski Petrovac"});
                break;
            case 8:
                c.radioRegion = "diaspora";
                c.radioSection = 7;
                c.showDiasporaRadio();
                break;
            // Catches every kind not listed above, including 9 and negative values, and opens a
            // single-station list given in four spellings.
            default:
                c.radioRegion = "exyu";
                c.radioSection = 8;
                c.radioPage = 0;
                c.showRadioStations("Radio Puls Luxembourg", new String[]{"Radio Puls Luxembourg", "Radio Puls Luxemburg", "Puls Luxembourg", "Puls Luxemburg"});
                break;
        }
    }
}
