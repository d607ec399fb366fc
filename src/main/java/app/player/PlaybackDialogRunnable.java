/*
 * Runs one of three tasks chosen by kind, which each constructor sets. Kind 0 forwards a load
 * error to the event dispatcher. Kind 1 acts on the result of a text and audio lookup in
 * MainActivity. Kind 2 refreshes a channel list and prefetches its visible rows. The generic
 * fields hold different types for each kind, so they must be read with the casts used in the
 * matching branch.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.ListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import app.player.events.EventDispatcher;
import app.ui.ChannelListAdapter2;
import app.ui.ChoiceClickListener;
import app.ui.StyledAlertBuilder;
import loading.LoadResponse;
import pe.allerix.iptv.MainActivity;
import source.PeriodId;
import source.RequestSpec;

public final class PlaybackDialogRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object text;
    public final Object audioUrl;
    public final boolean audioOnly;
    public final Object title;
    public final Serializable language;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Pair pair = (Pair) text;
                ((EventDispatcher)((MediaSourceEventRelay)target).host.dispatcher).onLoadError((Integer) pair.first, (PeriodId) pair.second, (RequestSpec) audioUrl, (LoadResponse) title, (IOException) language, audioOnly);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                String transcript = (String) text;
                String audioUrl = (String) this.audioUrl;
                boolean audioOnly = this.audioOnly;
                String language = (String) this.title;
                String lang = (String) this.language;
                // The lookup flag is cleared and the UI refreshed before any branch runs, so every
                // outcome leaves the lookup marked finished.
                mainActivity.lookupRunning = false;
                mainActivity.updateLookupState();
                // A choice dialog appears only when all of these hold: the transcript is longer
                // than 200 characters, an audio URL is present and audioOnly is false. For
                // example, a 500-character transcript with a URL and audioOnly false shows the
                // dialog. With audioOnly true and a URL, the audio is launched. With no usable
                // URL, a transcript over 200 characters is read aloud. Otherwise the assistant is
                // asked, using the value stored in language.
                if (transcript == null || transcript.length() <= 200 || audioUrl == null || audioUrl.isEmpty() || audioOnly) {
                    if (!audioOnly || audioUrl == null || audioUrl.isEmpty()) {
                        if (transcript != null && transcript.length() > 200) {
                            mainActivity.readAloud(transcript);
                            return;
                        }
                        mainActivity.askAssistant("pronađi legalno dostupan tekst ili audioknjigu za " + lang + " i reci mi ukratko što je dostupno");
                        return;
                    }
                    try {
                        // If no activity can handle the VIEW intent, or the launch fails for any
                        // other reason, the user sees a notice instead of a crash.
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl)));
                    } catch (Throwable launchFailure) {
                        mainActivity.showNotice("Audio verziju nisam mogla pokrenuti.");
                    }
                } else {
                    // The title uses the value stored in title. The positive button carries the
                    // transcript with listener kind 0, and the negative button carries the audio
                    // URL with listener kind 1.
                    new StyledAlertBuilder(mainActivity)
                            .setTitle("Elena • " + language)
                            .setMessage("Pronašla sam tekst i audio verziju. Što želite?")
                            .setPositiveButton("ELENA ČITA", new ChoiceClickListener(mainActivity, transcript, 0))
                            .setNegativeButton("PUSTI AUDIO", new ChoiceClickListener(mainActivity, audioUrl, 1))
                            .show();
                }
                return;
            default:
                ListView listView2 = (ListView) text;
                ChannelListAdapter2 channelAdapter2 = (ChannelListAdapter2) this.audioUrl;
                String groupName = (String) this.title;
                MainActivity mainActivity2 = (MainActivity) target;

                mainActivity2.updateChannelList(listView2, channelAdapter2, groupName, 6);
                // Prefetching happens only when the flag is set and the list is still attached and
                // still shows this adapter. The group must also still be the current one, so a
                // list that has gone stale is skipped.
                if (this.audioOnly && listView2.isAttachedToWindow() && listView2.getAdapter() == channelAdapter2 && groupName.equals(mainActivity2.currentGroupName())) {
                    int firstVisibleItem = Math.max(0, listView2.getFirstVisiblePosition());
                    // The visible span is raised to at least 8 rows. For example, positions 3
                    // through 6 give 4 rows, so 8 rows are prefetched starting at 3.
                    int visibleItemCount = (listView2.getLastVisiblePosition() - listView2.getFirstVisiblePosition()) + 1;
                    int visibleCount = Math.max(8, visibleItemCount);
                    ArrayList arrayList = (ArrayList) this.language;
                    mainActivity2.prefetchVisibleRange(arrayList, firstVisibleItem, visibleCount, listView2);
                }
        }
    }

   /**
    * The boolean carries the load's wasCanceled flag.
    */
   public PlaybackDialogRunnable(MediaSourceEventRelay relay, Pair pair, RequestSpec requestData, LoadResponse responseData, IOException exception, boolean bool) {
        kind = 0;
        target = relay;
        text = pair;
        audioUrl = requestData;
        title = responseData;
        language = exception;
        audioOnly = bool;
    }

    public PlaybackDialogRunnable(MainActivity mainActivity, String transcript, String audioLink, boolean playAudioOnly, String dialogTitle, String lang) {
        kind = 1;
        target = mainActivity;
        text = transcript;
        audioUrl = audioLink;
        audioOnly = playAudioOnly;
        title = dialogTitle;
        language = lang;
    }

    public PlaybackDialogRunnable(MainActivity mainActivity2, ListView listView2, ChannelListAdapter2 channelAdapter2, String groupName, boolean bool, ArrayList arrayList) {
        kind = 2;
        target = mainActivity2;
        text = listView2;
        audioUrl = channelAdapter2;
        title = groupName;
        audioOnly = bool;
        language = arrayList;
    }


}
