/*
 * Routes a click by the row index it was built with. In speed lists it applies the speed at that
 * index and closes the dialog. In the main menu it opens a category or the home screen, or builds
 * the AI screen in place. payload is cast to SpeedAdapter for kind 0 and to MainActivity
 * otherwise, so kind and payload must be paired accordingly.
 */
package app.playerui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import pe.allerix.iptv.MainActivity;

import app.ui.ActivityClickListener;
import app.ui.LanguageUtils;

// Click listener for speed list rows (kind 0) and main menu entries (any other kind).
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    /**
     * Row position: an index into speeds for kind 0, and the menu entry for other kinds.
     */
    public final int index;

    public MenuClickListener(int index, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        int pos = this.index;
        Object o = this.payload;
        switch (kind) {
            case 0: {
                SpeedAdapter speedAdapter = (SpeedAdapter) o;
                // Picking the row that is already selected skips setSpeed but still dismisses the
                // dialog.
                if (pos != speedAdapter.selected) {
                    ViewHost.setSpeed(speedAdapter.host, speedAdapter.speeds[pos]);
                }
                speedAdapter.host.dialog.dismiss();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) o;
                // Indexes 0 to 2 open the live, movie and series categories, 3 shows home, and any
                // other value, including negatives, builds the AI screen.
                if (pos == 0) {
                    activity.openCategory("live", "U\u017eivo TV");
                } else if (pos == 1) {
                    activity.openCategory("movie", "Filmovi");
                } else if (pos == 2) {
                    activity.openCategory("series", "Serije");
                } else if (pos == 3) {
                    activity.showHome();
                } else {
                    // Marks the AI screen as current, then builds its root with buildScreen and
                    // fills activity.content in order: a note, a column of buttons, then a help
                    // text.
                    activity.currentScreen = "ai";
                    LinearLayout ai = activity.buildScreen("AI", false, true);
                    activity.setHeader("Nova Stream AI \u2022 MOJA VIDEOTEKA", "Samo videoteka s aktivnog servera \u2022 bez web kataloga i internet filmskih lista");
                    TextView note = activity.makeText(14, "AI koristi samo filmove i serije koje ve\u0107 ima\u0161 na aktivnom IPTV serveru. Internet se koristi samo za pronala\u017eenje titla kada je potreban.");
                    note.setTextColor(-3355444);
                    note.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
                    // A width of -1 is MATCH_PARENT; heights are fixed dp values converted through
                    // activity.dp.
                    activity.content.addView(note, new LinearLayout.LayoutParams(-1, activity.dp(82)));
                    LinearLayout actions = new LinearLayout(activity);
                    actions.setOrientation(LinearLayout.VERTICAL);
                    Button moviesVault = activity.createButton("\u25b6 FILMOVI \u2022 MOJA VIDEOTEKA");
                    Button seriesVault = activity.createButton("\u25b6 SERIJE \u2022 MOJA VIDEOTEKA");
                    Button language = activity.createButton("AI TITL \u2022 " + LanguageUtils.displayName(activity.getSubtitleLanguage()));
                    Button speaker = activity.createButton("Rod govornika u AI titlu");
                    // The speaker button gets its listener here and is added to the column first,
                    // so it sits above the two vault buttons even though it is created after them.
                    speaker.setOnClickListener(new ActivityClickListener(activity, 21));
                    actions.addView(speaker, new LinearLayout.LayoutParams(-1, activity.dp(54)));
                    moviesVault.setTextSize(18);
                    seriesVault.setTextSize(18);
                    actions.addView(moviesVault, new LinearLayout.LayoutParams(-1, activity.dp(68)));
                    // Space views 1 px wide and 12 dp high separate the vault buttons from each
                    // other and from the language button.
                    actions.addView(new Space(activity), new LinearLayout.LayoutParams(1, activity.dp(12)));
                    actions.addView(seriesVault, new LinearLayout.LayoutParams(-1, activity.dp(68)));
                    actions.addView(new Space(activity), new LinearLayout.LayoutParams(1, activity.dp(12)));
                    actions.addView(language, new LinearLayout.LayoutParams(-1, activity.dp(58)));
                    // The column gets a fixed 278 dp height, while its children take 54 + 68 + 12
                    // + 68 + 12 + 58 = 272 dp, leaving 6 dp spare.
                    activity.content.addView(actions, new LinearLayout.LayoutParams(-1, activity.dp(278)));
                    TextView help = activity.makeText(13, "Titlovi po defaultu prate jezik playera. Za HR/BS/SR koristi se dostupan doma\u0107i titl na latinici. AI TITL prevodi strani tekst na izabrani jezik playera ili ru\u010dno odabrani AI jezik.");
                    help.setTextColor(activity.textColor());
                    help.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(8));
                    activity.content.addView(help, new LinearLayout.LayoutParams(-1, activity.dp(78)));
                    moviesVault.setOnClickListener(new ActivityClickListener(activity, 22));
                    seriesVault.setOnClickListener(new ActivityClickListener(activity, 23));
                    language.setOnClickListener(new ActivityClickListener(activity, 24));
                    // The screen is shown only after all children are added, and the movies button
                    // asks for focus after that.
                    activity.setContentView(ai);
                    moviesVault.requestFocus();
                }
            }
        }
    }
}
