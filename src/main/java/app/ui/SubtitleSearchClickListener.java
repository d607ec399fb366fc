/*
 * Handles the confirm button of the subtitle search dialog by reading and validating title, year,
 * season and episode, then starting a background search on the controller's executor. A year is
 * always required. Season and episode are optional, but once either one is filled in, both must be
 * valid. The title is passed as typed after trimming, even if it is empty.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class SubtitleSearchClickListener implements DialogInterface.OnClickListener {
    public final SubtitleController controller;
    public final EditText titleField;
    public final EditText yearField;
    public final EditText seasonField;
    public final EditText episodeField;

    public SubtitleSearchClickListener(SubtitleController controller, EditText titleField, EditText yearField, EditText seasonField, EditText episodeField) {
        this.controller = controller;
        this.titleField = titleField;
        this.yearField = yearField;
        this.seasonField = seasonField;
        this.episodeField = episodeField;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SubtitleController controller = this.controller;
        EditText titleField = this.titleField;
        EditText yearField = this.yearField;
        EditText seasonField = this.seasonField;
        EditText episodeField = this.episodeField;
        String title = titleField.getText().toString().trim();
        String year = yearField.getText().toString().trim();
        String season = seasonField.getText().toString().trim();
        String episode = episodeField.getText().toString().trim();
        // The year must be four digits from 1800 to 2099: 1999 passes, while 2100 and 99 fail.
        if (!year.matches("(?:18|19|20)[0-9]{2}")) {
            controller.showToast("Unesite godinu kako biste izbjegli titl drugog filma");
            return;
        }
        boolean isSeries = !season.isEmpty() || !episode.isEmpty();
        // With either field filled in, both need 1 to 3 digits and the episode must be at least 1,
        // while season 0 is allowed. parseInt cannot fail here because the regex checks run first.
        if (isSeries && (!season.matches("[0-9]{1,3}") || !episode.matches("[0-9]{1,3}") || Integer.parseInt(episode) < 1)) {
            controller.showToast("Provjerite sezonu i epizodu");
            return;
        }
        // The new generation is stored in the controller before the task is submitted. The task
        // compares its requestId with controller.generation and gives up once a newer search has
        // raised it.
        int requestId = controller.generation + 1;
        controller.generation = requestId;
        controller.requestPending = false;
        long durationMs = controller.player.getDurationMs();
        String appLanguage = SubtitleHelper.getAppLanguage(controller.activity);
        controller.showToast("Tražim odgovarajući titl na svim dostupnim jezicima…");
        controller.executor.execute(new SubtitleSearchTask(controller, requestId, title, year, isSeries, appLanguage, season, episode, durationMs));
    }
}
