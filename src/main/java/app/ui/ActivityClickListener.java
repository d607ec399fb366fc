/*
 * Each kind either opens a category or shows a single-choice dialog preselected from a stored
 * preference; picking a row writes it back to prefs at once, confirms it and closes the dialog,
 * while "Zatvori" closes without a change.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Buttons of the AI screen, by kind: 21 chooses the speaker gender used by the AI subtitle, 22 and
 * 23 open the active server's films and series, 24 chooses the AI subtitle language.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ActivityClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        switch (kind) {
            case 21: {
                String[] labels = {"Automatski", "Mu\u0161ki rod", "\u017denski rod"};
                // Clamps the stored value to 0..2 so a bad preference still preselects a real row;
                // for example a stored 5 gives 2 and -1 gives 0.
                int current = Math.max(0, Math.min(2, a.prefs.getInt("ai_speaker_gender_v4110", 0)));
                new StyledAlertBuilder(a).setTitle("Rod govornika u AI titlu")
                        .setSingleChoiceItems(labels, current, (dialog, which) -> {
                            // The row index itself is stored: 0 automatic, 1 and 2 the two
                            // genders, matching the labels array order.
                            a.prefs.edit().putInt("ai_speaker_gender_v4110", which).apply();
                            a.showToast("Rod govornika \u2022 " + labels[which]);
                            dialog.dismiss();
                        })
                        .setNegativeButton("Zatvori", null).show();
                return;
            }
            case 22:
                a.openCategory("movie", "Filmovi");
                return;
            case 23:
                a.openCategory("series", "Serije");
                return;
            // Every kind other than 21, 22 and 23 lands here, so kind 24 and any unknown kind show
            // the language chooser.
            default: {
                String[] codes = LanguageUtils.supportedLanguages;
                String[] names = new String[codes.length];
                String chosen = a.prefs.getString("ai_subtitle_language_v4110", "");
                // Stays 0 when the stored code is empty or not in the list, so the "Jezik playera"
                // row is then preselected.
                int current = 0;
                for (int i = 0; i < codes.length; i++) {
                    names[i] = i == 0 ? "Jezik playera" : LanguageUtils.displayName(codes[i]);
                    // Index 0 is skipped because that row is always shown as the player language,
                    // whatever codes[0] holds.
                    if (i > 0 && codes[i].equals(chosen)) {
                        current = i;
                    }
                }
                new StyledAlertBuilder(a).setTitle("AI TITL \u2022 jezik")
                        .setSingleChoiceItems(names, current, (dialog, which) -> {
                            // Row 0 is saved as "", the same value as the preference's default, so
                            // it means no chosen AI language.
                            a.prefs.edit().putString("ai_subtitle_language_v4110", which == 0 ? "" : codes[which]).apply();
                            // The clicked button's label shows getSubtitleLanguage()'s result
                            // rather than the raw stored code.
                            if (view instanceof android.widget.TextView) {
                                ((android.widget.TextView) view).setText("AI TITL \u2022 " + LanguageUtils.displayName(a.getSubtitleLanguage()));
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton("Zatvori", null).show();
            }
        }
    }
}
