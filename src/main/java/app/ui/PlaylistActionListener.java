/*
 * Handles the buttons for one saved playlist source, which is stored as a JSONObject; the action
 * code fixed at construction decides what a click does. Code 0 opens the source, 1 replaces the
 * screen with an edit form, 2 asks before deleting, 3 shows a device profile picker, and any other
 * code reloads the server. The edit form's fields depend on the "type" key: a "mac" portal, an
 * "xtream" login, or anything else treated as an M3U URL. Each variant wires its save button to a
 * different listener that gets the same JSONObject and the field views. The focusable views are
 * collected in display order so the activity can build a focus chain over them.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;
import app.playerui.DialogClickListener;
import app.support.AppUtils;

public final class PlaylistActionListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    /**
     * The saved source record; it is read with optString, so missing keys become defaults, and the
     * same object is passed to the save and dialog listeners.
     */
    public final JSONObject server;

    public PlaylistActionListener(MainActivity activity, JSONObject server, int action) {
        this.action = action;
        this.activity = activity;
        this.server = server;
    }

    @Override
    public final void onClick(View view) {
        final JSONObject server = this.server;
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                activity.openSource(server, false);
                return;
            }
            case 1: {
                activity.currentScreen = "edit_source_v4038";
                // A missing type becomes "", which matches neither "mac" nor "xtream" and so falls
                // to the M3U form.
                final String safe = server.optString("type", "");

                // The scroll view is added to activity.content below, and screen becomes the
                // content view only at the end, after the form is complete.
                LinearLayout screen = activity.buildScreen("LISTE", false, true);

                activity.setHeader("Uredi IPTV listu", "Promijenite URL, MAC ili pristupne podatke spremljenog servera.");

                ScrollView scroll = new ScrollView(activity);
                // Makes a short form still fill the scroll view's full height.
                scroll.setFillViewport(true);
                scroll.setVerticalScrollBarEnabled(true);

                LinearLayout form = new LinearLayout(activity);
                form.setOrientation(LinearLayout.VERTICAL);
                // Extra bottom space so the last button is not flush with the bottom edge when
                // scrolled to the end.
                form.setPadding(0, 0, activity.dp(12), activity.dp(36));

                // Every focusable view in display order; setupFocusChain uses this order, so
                // adding a view to the form without adding it here leaves it out of the chain.
                ArrayList revealViews = new ArrayList();

                EditText nameField = activity.createInput("Naziv liste");
                nameField.setText(server.optString("name", ""));
                form.addView(
                        nameField,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                activity.dp(48)
                        )
                );
                activity.addSpacer(form);
                // The name field comes first in the chain for every source type.
                revealViews.add(nameField);

                if ("mac".equals(safe)) {

                    EditText portalField = activity.createInput("server.com:port");
                    // The stored portal is shown through AppUtils.extractHost, the same call
                    // ServerSaveListener applies to the typed text, so shown and saved values take
                    // the same form.
                    portalField.setText(
                            AppUtils.extractHost(
                                    server.optString("mac_portal", "")
                            )
                    );

                    EditText macField = activity.createInput("00:1A:79:XX:XX:XX");
                    macField.setText(server.optString("mac_address", ""));
                    MainActivity.applyMacFormatting(macField);

                    EditText id1Field = activity.createInput("ID1 / device_id (opcionalno)");
                    id1Field.setText(server.optString("mag_id1", ""));

                    EditText id2Field = activity.createInput("ID2 / device_id2 (opcionalno)");
                    id2Field.setText(server.optString("mag_id2", ""));

                    EditText serialField = activity.createInput("Serial / SN (opcionalno)");
                    serialField.setText(server.optString("mag_serial", ""));

                    EditText keyField = activity.createInput("KEY / Signature (opcionalno)");
                    keyField.setText(server.optString("mag_key", ""));

                    // Only the wrapper goes into the layout; the raw EditText is what enters the
                    // focus chain and reaches the save listener.
                    form.addView(
                            activity.wrapHostInput(portalField),
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    activity.dp(48)
                            )
                    );
                    activity.addSpacer(form);

                    revealViews.add(portalField);

                    // These five fields are added in this order, which is also their focus order
                    // after the portal.
                    EditText[] authenticationFields = {
                            macField,
                            id1Field,
                            id2Field,
                            serialField,
                            keyField
                    };

                    for (EditText field : authenticationFields) {
                        form.addView(
                                field,
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        activity.dp(48)
                                )
                        );
                        activity.addSpacer(form);

                        revealViews.add(field);
                    }

                    View macImportButton = activity.createButton("📁 Uvezi MAG ID iz fajla");

                    form.addView(
                            macImportButton,
                            new LinearLayout.LayoutParams(
                                    activity.dp(300),
                                    activity.dp(52)
                            )
                    );
                    activity.addSpacer(form);

                    revealViews.add(macImportButton);

                    // The import button gets only the four optional ID fields, not the portal or
                    // MAC, with mode 2.
                    macImportButton.setOnClickListener(
                            new FormActionListener(
                                    activity,
                                    id1Field,
                                    id2Field,
                                    serialField,
                                    keyField,
                                    2
                            )
                    );

                    View saveButton = activity.createButton("Spremi i ponovo učitaj");

                    form.addView(
                            saveButton,
                            new LinearLayout.LayoutParams(
                                    activity.dp(300),
                                    activity.dp(56)
                            )
                    );

                    // On save, the portal and MAC are checked and all seven values are written
                    // into a copy of this server record.
                    saveButton.setOnClickListener(
                            new ServerSaveListener(
                                    activity,
                                    portalField,
                                    macField,
                                    server,
                                    nameField,
                                    id1Field,
                                    id2Field,
                                    serialField,
                                    keyField
                            )
                    );

                    // The save button is last in the chain, and no spacer follows it.
                    revealViews.add(saveButton);

                } else if ("xtream".equals(safe)) {

                    EditText serverField = activity.createInput("server.com:port");

                    EditText usernameField = activity.createInput("Korisničko ime");

                    EditText passwordField = activity.createInput("Lozinka");

                    // The stored address is passed through normalizeServer before it is shown.
                    serverField.setText(
                            MainActivity.normalizeServer(
                                    server.optString("xt_server", "")
                            )
                    );

                    usernameField.setText(
                            server.optString("xt_user", "")
                    );

                    passwordField.setText(
                            server.optString("xt_pass", "")
                    );

                    EditText[] xtreamFields = {
                            usernameField,
                            passwordField
                    };

                    form.addView(
                            activity.wrapHostInput(serverField),
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    activity.dp(48)
                            )
                    );

                    activity.addSpacer(form);

                    revealViews.add(serverField);

                    for (EditText xtreamField : xtreamFields) {
                        form.addView(
                                xtreamField,
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        activity.dp(48)
                                )
                        );

                        activity.addSpacer(form);

                        revealViews.add(xtreamField);
                    }

                    View saveButton = activity.createButton("Spremi i ponovo učitaj");

                    form.addView(
                            saveButton,
                            new LinearLayout.LayoutParams(
                                    activity.dp(300),
                                    activity.dp(56)
                            )
                    );

                    // The xtream save goes to MainClickListener with mode 1, given the three login
                    // fields plus the name field and the record.
                    saveButton.setOnClickListener(
                            new MainClickListener(
                                    activity,
                                    serverField,
                                    usernameField,
                                    passwordField,
                                    server,
                                    nameField,
                                    1
                            )
                    );

                    revealViews.add(saveButton);

                } else {

                    // Any type other than "mac" or "xtream" edits only m3u_url next to the name.
                    EditText urlField = activity.createInput("http://.../lista.m3u");

                    urlField.setText(
                            server.optString("m3u_url", "")
                    );

                    form.addView(
                            urlField,
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    activity.dp(48)
                            )
                    );

                    activity.addSpacer(form);

                    revealViews.add(urlField);

                    View saveButton = activity.createButton("Spremi i ponovo učitaj");

                    form.addView(
                            saveButton,
                            new LinearLayout.LayoutParams(
                                    activity.dp(300),
                                    activity.dp(56)
                            )
                    );

                    // The M3U save goes to DialogClickListener with mode 2.
                    saveButton.setOnClickListener(
                            new DialogClickListener(
                                    activity,
                                    urlField,
                                    server,
                                    nameField,
                                    2
                            )
                    );

                    revealViews.add(saveButton);
                }

                scroll.addView(
                        form,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );

                // Height 0 with weight 1 makes the scroll view take whatever height the other
                // children of content leave.
                activity.content.addView(
                        scroll,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0,
                                1.0f
                        )
                );

                // Runs after every view is added, so the chain covers the whole form.
                activity.setupFocusChain(scroll, revealViews);

                activity.setContentView(screen);

                // Focusing the name field and scrolling to it opens the form at its first entry.
                nameField.requestFocus();

                activity.scrollIntoView(scroll, nameField);

                return;
            }
            case 2: {
                String[] strings = MainActivity.stringTable;
                // The "Ne" button has a null listener and only dismisses; only "Da" runs
                // SourceDialogClick with code 0 on this record.
                new StyledAlertBuilder(activity).setTitle("Obriši listu").setMessage("Obrisati „" + activity.sourceName(server) + "“?").setNegativeButton("Ne", (DialogInterface.OnClickListener) null).setPositiveButton("Da", new SourceDialogClick(0, activity, server)).show();
                return;
            }
            case 3: {
                String[] strings = MainActivity.stringTable;
                List<ChannelEntry> list = StreamProfiles.profiles;
                // The saved choice is looked up under a preferences key derived from the server's
                // id, and missing yields "".
                final String key = MainActivity.profileKey(server.optString("id"));
                String savedProfile = activity.prefs.getString(key, "");
                int size = list.size();
                // One extra slot: index 0 is AUTO and profile i sits at i + 1; with 3 profiles
                // there are 4 labels.
                final String[] labels = new String[size + 1];
                labels[0] = "AUTO • provjereni profil servera";
                int i = 0;
                int selected = 0;
                while (i < size) {
                    ChannelEntry profile = list.get(i);
                    int next = i + 1;
                    // The label shows the profile's url text, with a suffix when enabled is set,
                    // while the match below uses its name.
                    labels[next] = profile.url.concat(profile.enabled ? " • predložak" : "");
                    // If no name matches, or nothing is saved, selected stays 0 (AUTO); if several
                    // match, the last one wins; a match on profile 1 gives selected = 2.
                    if (profile.name.equals(savedProfile)) {
                        selected = next;
                    }
                    i = next;
                }
                // ActionClickListener gets the same list and key, so its handling of a chosen
                // index must keep the same +1 offset.
                new StyledAlertBuilder(activity).setTitle("Profil uređaja • " + server.optString("name", "server")).setSingleChoiceItems(labels, selected, new ActionClickListener(0, activity, key, list)).setNegativeButton("Zatvori", (DialogInterface.OnClickListener) null).show();
                return;
            }
            default: {
                String[] strings = MainActivity.stringTable;
                // Every code not handled above reloads the server, with the flag true.
                activity.reloadServer(server, true);
                return;
            }
        }
    }

}
