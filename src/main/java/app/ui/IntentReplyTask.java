/*
 * Runnable that acts on a parsed assistant reply for MainActivity. With kind 0 it clears
 * assistantBusy and dispatches on the JSON "intent" field to search, book reading, news, radio,
 * USB media, channel playback or a spoken web answer. Anything unmatched, failed or empty goes
 * back to handleLocally with the original spoken text. Any other kind passes the reply and text
 * straight to MainActivity.handleWebReply.
 */
package app.ui;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class IntentReplyTask implements Runnable {

    public final int kind;

    public final MainActivity activity;

    public final JSONObject result;

    public final String spokenText;

    public IntentReplyTask(int kind, String spokenText, JSONObject result, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
        this.spokenText = spokenText;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                activity.assistantBusy = false;
                // A null result goes straight to local handling of the spoken text.
                if (this.result == null) {
                    activity.handleLocally(this.spokenText);
                    return;
                }
                String intent = this.result.optString("intent", "UNKNOWN");
                // The query falls back to the spoken text when the field is missing, and the check
                // below also restores it when the field is present but blank.
                String query = this.result.optString("query", this.spokenText).trim();
                String reply = this.result.optString("reply", "").trim();
                if (query.isEmpty()) {
                    query = this.spokenText;
                }
                if ("YOUTUBE_SEARCH".equals(intent)) {
                    activity.searchYouTube(query);
                    return;
                }
                if ("BOOK_READ".equals(intent)) {
                    activity.readBook(query);
                    return;
                }
                if ("NEWS_HEADLINES".equals(intent)) {
                    String topic = "najnovije vijesti";
                    if (query != null && !query.trim().isEmpty()) {
                        topic = query.trim();
                    }
                    activity.speak("Tražim najnovije naslove.");
                    // The spoken acknowledgement comes first, then the headline fetch runs on a
                    // newly started thread with the chosen topic.
                    new Thread(new MainActivityTask3(activity, topic, 7), "GG-Elena-News-3220").start();
                    return;
                }
                if ("RADIO_SEARCH".equals(intent)) {
                    activity.searchRadio(query);
                    activity.closeAssistantPanel();
                    return;
                }
                if ("USB_VIDEO".equals(intent)) {
                    activity.openUsbMedia("video");
                    return;
                }
                if ("USB_AUDIO".equals(intent)) {
                    activity.openUsbMedia("audio");
                    return;
                }
                if ("TV_SEARCH".equals(intent)) {
                    // When no channel matches, control falls through to the final check. Because
                    // the intent is not WEB_ANSWER, the request then ends in handleLocally.
                    Channel channel = activity.findChannel(MainActivity.normalizeChannelQuery(query), null);
                    if (channel != null) {
                        activity.speak("Pronašla sam " + channel.name);
                        activity.playChannel(channel);
                        return;
                    }
                }
                // Only WEB_ANSWER with a non-empty reply is spoken directly. An unknown intent, a
                // failed channel lookup or an empty reply all fall back to local handling.
                if (!"WEB_ANSWER".equals(intent) || reply.isEmpty()) {
                    activity.handleLocally(this.spokenText);
                    return;
                } else {
                    activity.closeAssistantPanel();
                    activity.speak(reply);
                    return;
                }
            default:
                JSONObject result = this.result;
                String spokenText = this.spokenText;
                MainActivity.handleWebReply(this.activity, result, spokenText);
                return;
        }
    }
}
