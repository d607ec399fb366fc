/*
 * Runnable with three kind-selected jobs that share two string slots. Kind 0 shows an answer on
 * the activity, or opens a web search for the query when the answer is blank. Kind 1 updates one
 * source's status view only while the sources screen still shows it. Any other kind fetches JSON
 * for a URL and text, then posts an IntentReplyTask with the result to the UI thread; kinds 0 and
 * 1 touch views directly.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

/**
 * Merged runnables.
 */
public final class SearchTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String first;
    public final String second;

    public SearchTask(int kind, String first, String second, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
                    switch (kind) {
        case 0: {
                MainActivity activity = this.activity;
                String answer = first;
                String query = second;
                // Loading state is cleared before either branch, so the progress indicator goes
                // away whether or not an answer arrived.
                activity.answerLoading = false;
                activity.hideAnswerProgress();
                if (answer == null || answer.trim().isEmpty()) {
                    // No usable answer text: fall back to a real web search in the app's reader,
                    // else in a browser.
                    activity.showAnswerNotice("Nisam mogla izvući pouzdan tekst. Otvaram stvarnu internetsku pretragu.");
                    try {
                        // A null query becomes an empty search term, and URLEncoder escapes it as
                        // UTF-8 with spaces as plus signs. Any Throwable here falls back to a
                        // browser intent for the DuckDuckGo URL, and a failure there ends in a
                        // toast.
                        String url = "https://www.google.com/search?q=" + URLEncoder.encode(query == null ? "" : query, "UTF-8");
                        activity.openWebPage(url, 1);
                    } catch (Throwable e) {
                        try {
                            String fallback = "https://duckduckgo.com/?q=" + URLEncoder.encode(query == null ? "" : query, "UTF-8");
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                        } catch (Throwable ignored) {
                            activity.showToast("Na televizoru nije pronađen internetski preglednik");
                        }
                    }
                } else {
                    // Answers longer than 4500 characters are cut to their first 4500 before
                    // display.
                    if (answer.length() > 4500) answer = answer.substring(0, 4500);
                    activity.showAnswer(answer);
                }
                break;
            }

        case 1: {
                MainActivity activity = this.activity;
                // The status map is keyed by first; the update is skipped if the screen changed or
                // the view is detached, so a late result cannot touch a stale layout.
                if ("sources".equals(activity.currentScreen)) {
                    TextView status = activity.sourceStatusViews.get(first);
                    if (status != null && status.isAttachedToWindow()) {
                        activity.updateSourceStatus(status, first, second);
                    }
                }
                break;
            }

        default: {
                String originalUrl = first;
                String originalText = second;
                MainActivity activity = this.activity;
                JSONObject response = null;
                try {
                    // A fetch failure leaves response null, and the reply task is posted in either
                    // case, so it receives null on failure.
                    response = activity.fetchJson(originalUrl, originalText);
                } catch (Throwable ignored) {
                }
                activity.runOnUiThread(new IntentReplyTask(0, originalUrl, response, activity));
                break;
            }
        }
    }
}
