/*
 * Runs the step that follows a search, chosen by mode, using the activity, the found items and the
 * query. Mode 0 shows results or a not-found status. Mode 1 shows results or hands an empty search
 * to YouTube. Mode 2 reads the found titles aloud or starts a new search. Any other mode loads
 * missing metadata, clears the activity's epgAfterFirstFrameStarted flag and posts
 * MainActivityTask3 kind 12 to the UI thread.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import pe.allerix.iptv.MainActivity;

public final class SearchTask2 implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList items;
    public final String query;

    public SearchTask2(MainActivity activity, ArrayList list, String s, int i) {
        this.mode = i;
        this.activity = activity;
        this.items = list;
        this.query = s;

    }
    public final void run() {
        // Counter used only by the title loop in mode 2.
        int index = 0;
        MainActivity activity = this.activity;
        String query = this.query;
        ArrayList items = this.items;
        switch (mode) {
            case 0: {
                String[] sharedStrings = MainActivity.stringTable;
                activity.getClass();
                if (items.isEmpty()) {
                    // The wording depends only on whether query equals "audio"; any other query,
                    // null included, gets the film-or-video text. The search is ended only in this
                    // empty case.
                    activity.showStatus(new StringBuilder("Na odabranom USB-u nisam pronašla ").append("audio".equals(query) ? "muziku." : "filmove ili video.").append(" Možete u postavkama odabrati drugu mapu.").toString());
                    activity.endSearch();
                } else {
                    activity.showResults(query, items);
                }
                return;
            }
            case 1: {
                String[] sharedStrings = MainActivity.stringTable;
                activity.getClass();
                if (!items.isEmpty()) {
                    activity.showResults(query, items);
                } else {
                    activity.endSearch();

                    try {
                        // A null query is encoded as an empty string. URLEncoder turns spaces into
                        // '+', so "lo fi" gives search_query=lo+fi.
                        String url = new StringBuilder("https://www.youtube.com/results?search_query=").append(URLEncoder.encode(query == null ? "" : query, "UTF-8")).toString();
                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        // Pinned to the YouTube TV package. If that package is not installed,
                        // startActivity throws and the catch tries a SEARCH intent to the same
                        // package.
                        i.setPackage("com.google.android.youtube.tv");
                        // 268435456 is 0x10000000, Intent.FLAG_ACTIVITY_NEW_TASK. The same flag is
                        // added to every launch below.
                        i.addFlags(268435456);
                        activity.startActivity(i);
                    } catch (Throwable primary) {
                        try {
                            Intent i = new Intent("android.intent.action.SEARCH");
                            i.setPackage("com.google.android.youtube.tv");
                            i.putExtra("query", query == null ? "" : query);
                            i.addFlags(268435456);
                            activity.startActivity(i);
                        } catch (Throwable secondary) {
                            // Shown before the browser attempt, so it appears even if that attempt
                            // also fails.
                            activity.showStatus("YouTube aplikacija nije dostupna. Otvaram pretragu u vanjskom pregledniku.");
                            try {
                                String url = new StringBuilder("https://www.youtube.com/results?search_query=").append(URLEncoder.encode(query == null ? "" : query, "UTF-8")).toString();
                                // No package is set here, so any app that handles a VIEW of an
                                // https URL may open it.
                                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                i.addFlags(268435456);
                                activity.startActivity(i);
                                // Returning skips the status message after the outer try. That
                                // message is reached only when one of the first two launches
                                // succeeds.
                                return;
                            } catch (Throwable fallbackFailed) {
                                // Takes the default locale's language code in lower case, falling
                                // back to "en". The codes hr, bs and sr share one text, and
                                // unmatched codes get the English one.
                                String l = Locale.getDefault() == null ? "en" : Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
                                String speech;
                                if ("hr".equals(l) || "bs".equals(l) || "sr".equals(l)) {
                                    speech = "Pozdrav, ja sam Elena, vaš AI asistent. Nova Media Box podržava video, glazbu, IPTV i radio. U videoteci može prikazati strane titlove i prevesti ih na jezik koji odaberete. Želim vam ugodno gledanje i slušanje.";
                                } else if ("sl".equals(l)) {
                                    speech = "Pozdravljeni, jaz sem Elena, vaša AI pomočnica. Nova Media Box podpira video, glasbo, IPTV in radio. V videoteki lahko prikaže tuje podnapise in jih prevede v izbrani jezik. Želim vam prijetno gledanje in poslušanje.";
                                } else if ("de".equals(l)) {
                                    speech = "Hallo, ich bin Elena, Ihre KI-Assistentin. Nova Media Box unterstützt Video, Musik, IPTV und Radio. In der Videothek kann er fremdsprachige Untertitel anzeigen und in die gewünschte Sprache übersetzen. Viel Spaß beim Ansehen und Zuhören.";
                                } else if ("it".equals(l)) {
                                    speech = "Ciao, sono Elena, la tua assistente AI. Nova Media Box supporta video, musica, IPTV e radio. Nella videoteca può mostrare sottotitoli in lingua straniera e tradurli nella lingua scelta. Buona visione e buon ascolto.";
                                } else if ("fr".equals(l)) {
                                    speech = "Bonjour, je suis Elena, votre assistante IA. Nova Media Box prend en charge la vidéo, la musique, l’IPTV et la radio. Dans la vidéothèque, il peut afficher des sous-titres étrangers et les traduire dans la langue choisie. Bon visionnage et bonne écoute.";
                                } else if ("es".equals(l)) {
                                    speech = "Hola, soy Elena, tu asistente de IA. Nova Media Box admite vídeo, música, IPTV y radio. En la videoteca puede mostrar subtítulos en otros idiomas y traducirlos al idioma que elijas. Que disfrutes viendo y escuchando.";
                                } else if ("pt".equals(l)) {
                                    speech = "Olá, eu sou Elena, sua assistente de IA. O Nova Media Box suporta vídeo, música, IPTV e rádio. Na videoteca, pode mostrar legendas estrangeiras e traduzi-las para o idioma escolhido. Bom entretenimento.";
                                } else if ("pl".equals(l)) {
                                    speech = "Cześć, jestem Elena, twoja asystentka AI. Nova Media Box obsługuje wideo, muzykę, IPTV i radio. W bibliotece wideo może wyświetlać obcojęzyczne napisy i tłumaczyć je na wybrany język. Miłego oglądania i słuchania.";
                                } else if ("tr".equals(l)) {
                                    speech = "Merhaba, ben Elena, yapay zeka asistanınızım. Nova Media Box video, müzik, IPTV ve radyoyu destekler. Video arşivinde yabancı altyazıları gösterebilir ve seçtiğiniz dile çevirebilir. İyi seyirler ve iyi dinlemeler.";
                                } else if ("ru".equals(l)) {
                                    speech = "Здравствуйте, я Елена, ваш ИИ-ассистент. Nova Media Box поддерживает видео, музыку, IPTV и радио. В видеотеке он может показывать иностранные субтитры и переводить их на выбранный язык. Приятного просмотра и прослушивания.";
                                } else if ("uk".equals(l)) {
                                    speech = "Вітаю, я Олена, ваш ШІ-асистент. Nova Media Box підтримує відео, музику, IPTV і радіо. У відеотеці він може показувати іноземні субтитри та перекладати їх обраною мовою. Приємного перегляду та прослуховування.";
                                } else {
                                    speech = "Hello, I’m Elena, your AI assistant. Nova Media Box supports video, music, IPTV and radio. In the video library it can display foreign subtitles and translate them into the language you choose. Enjoy watching and listening.";
                                }
                                // Reached only when all three launches have failed. The activity
                                // speaks this text and the method returns without a status
                                // message.
                                activity.speak(speech);
                                return;
                            }
                        }
                    }
                    // Runs after either YouTube-app intent starts without throwing.
                    activity.showStatus("Otvaram rezultate za " + query + " direktno u YouTube aplikaciji.");
                }
                return;
            }
            case 2: {
                String[] sharedStrings = MainActivity.stringTable;
                // Mode 2 ends the search before either branch runs.
                activity.endSearch();
                if (items.isEmpty()) {
                    // With no titles, a fresh search is started with the query prefixed by this
                    // text.
                    activity.searchFor("najnoviji naslovi " + query);
                } else {
                    StringBuilder sb = new StringBuilder("Evo glavnih naslova. ");
                    while (index < items.size()) {
                        // Each item is cast to String and numbered from 1. For example, ["A", "B"]
                        // gives "Evo glavnih naslova. 1. A. 2. B. ".
                        sb.append(index + 1).append(". ").append((String) items.get(index)).append(". ");
                        index++;
                    }
                    activity.announce(sb.toString());
                }
                return;
            }
            default:
                // Errors from counting or loading metadata are swallowed, so the flag is still
                // cleared and the UI task still posted.
                AtomicBoolean atomicBoolean = activity.epgAfterFirstFrameStarted;
                try {
                    // Metadata is loaded only when fewer items than the list holds already have
                    // it, for example 3 of 5.
                    if (activity.countWithMetadata(items) < items.size()) {
                        activity.loadMetadata(items);
                    }
                } catch (Throwable trendingMetadataError) {
                }
                atomicBoolean.set(false);
                // The kind-12 follow-up runs on the UI thread, after the flag has been set to
                // false.
                activity.runOnUiThread(new MainActivityTask3(activity, query, 12));
                return;
        }
    }
}
