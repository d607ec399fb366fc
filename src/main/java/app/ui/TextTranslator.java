/*
 * Translates known on-screen labels into the saved player language and mirrors layout for
 * right-to-left languages. A view tree is walked depth-first, setting layout direction, text
 * direction and horizontal gravity on every view. Each TextView whose whole text, or its text
 * after a short run of leading symbols, is in a fixed set of known labels is looked up in a
 * per-language cache in encrypted preferences. On a miss, the view is queued in a shared pending
 * map, and only the first view waiting on a given cache key submits a background task. The class
 * also provides the cache-key builder and two HTTP helpers that fetch a translation from the
 * MyMemory API or the Google translate endpoint.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.TextSplit;
import pe.allerix.iptv.PrivacyActivityV100;
import app.tasks.DispatchTask;

/** Runtime translation of known UI labels into the player language, with a per-label cache. */
public abstract class TextTranslator {
    /**
     * Shared pool with exactly two worker threads, so at most two translation tasks run at once
     * and any further submissions wait in the pool's queue. The threads are not daemon threads and
     * the pool is never shut down here, so it lives as long as the process.
     */
    public static final ExecutorService EXECUTOR=Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so any Runnable posted through it runs on the UI thread, where
     * TextView updates must happen.
     */
    public static final Handler MAIN=new Handler(Looper.getMainLooper());
    /**
     * Maps a cache key to every label waiting on that key's translation. translateText only reads
     * or writes it while holding its own monitor, because HashMap is not thread-safe and several
     * threads may queue views at the same time.
     */
    public static final HashMap<String,List<LabelHolder>> PENDING=new HashMap<>();

    /**
     * Fixed, unmodifiable set of label texts that translateText is willing to translate. A view
     * whose text matches nothing here is left exactly as it is.
     */
    public static final Set<String> SOURCE_STRINGS;

    static {
        String[] languages=LanguageUtils.supportedLanguages;
        HashSet<String> s=new HashSet<>();
            // Lookups are exact-match on the whole string, including case, punctuation and inner
            // whitespace, so a label that differs by a single character is not translated. Entries
            // in several scripts sit side by side, and because this is a HashSet, repeated entries
            // collapse into one and the order of the adds has no effect.
            s.add("Odabrani jezik vrijedi za meni, opise i AI titlove");
            s.add("Jezik playera i AI titlova");
            s.add("Jezik nije spremljen. Poku\u0161ajte ponovno.");
            s.add("AI prijevod trenutno nije dostupan \u2022 poku\u0161avam sljede\u0107i titl");
            s.add("Prevodim opis\u2026");
            s.add("Prijevod trenuta\u010dno nije dostupan. Poku\u0161ajte ponovno.");
            s.add("Za prijevod uklju\u010dite internetski prijevod u postavkama privatnosti.");
            s.add("&action=get_series_info&series_id=");
            s.add("&password=");
            s.add(". Ako nema direktnog titla, u\u010ditaj SRT/VTT na drugom jeziku pa ga player mo\u017ee prevesti.");
            s.add(". Bi\u0107e uklonjene iz lokalne liste i ne\u0107e se vratiti nakon refresh-a servera.");
            s.add(". Zatim osvje\u017ei aktivnu listu da ih server ponovo po\u0161alje.");
            s.add("/player_api.php?");
            s.add("00:1A:79:");
            s.add("00:1A:79:XX:XX:XX");
            s.add("1080p FHD");
            s.add("480p / \u0161tednja interneta");
            s.add("5 tema: Green, Orange, Pink, Blue i Gold");
            s.add("720p HD");
            s.add("AI IPTV & Media Player");
            s.add("AI Orange");
            s.add("AI Smart Collections");
            s.add("AI TITL \u2022 jezik prijevoda");
            s.add("AI TITL \u2022 pojednostavljeni prirodni prevod");
            s.add("AI TITL \u2022 rod govornika");
            s.add("AI film");
            s.add("AI je pripremio naziv, godinu i epizodu. Odaberi besplatni izvor. Ako nema ciljnog jezika, preuzmi bilo koji dostupni SRT/VTT; nakon u\u010ditavanja player odmah nudi AI prijevod.");
            s.add("AI koristi samo filmove i serije koje ve\u0107 ima\u0161 na aktivnom IPTV serveru. Internet se koristi samo za pronala\u017eenje titla kada je potreban.");
            s.add("ALL / SVE GRUPE   (ozna\u010di sve)");
            s.add("AUDIO \u2022 izaberi jezik");
            s.add("AUTO (min. 480p)");
            s.add("AUTO nema umjetni limit brzine ni bitratea. Media3 koristi punu vezu i kvalitetu koju server nudi. Ru\u010dne 480p/720p/1080p opcije ograni\u010davaju kvalitetu samo ako ih korisnik sam izabere.");
            s.add("AUTO \u2022 0 / 5 / 15 s prema vezi");
            s.add("AdGuard DNS za\u0161tita \u2022 adblock \u2022 video \u2022 \u010ditanje naglas");
            s.add("Ajustes");
            s.add("Ako video ima vi\u0161e audio traka, player po defaultu bira engleski. Ako engleski ne postoji, ostavlja originalnu/server default traku. Ru\u010dni izbor se pamti za taj naslov.");
            s.add("Aplikacija ne sadr\u017ei, ne pru\u017ea, ne prodaje, ne hostuje, ne retransmituje niti distribuira TV kanale, filmove, serije, IPTV liste, portale, streamove ili drugi medijski sadr\u017eaj.\n\n");
            s.add("Aplikacija nije namijenjena neovla\u0161tenom pristupu, zaobila\u017eenju za\u0161tite, distribuciji ili reprodukciji sadr\u017eaja kojim se kr\u0161e autorska i srodna prava, uvjeti pru\u017eatelja usluge ili va\u017ee\u0107i zakoni. Developer ne podr\u017eava niti odobrava takvu upotrebu.\n\n");
            s.add("Ara");
            s.add("Audio verziju nisam mogla pokrenuti.");
            s.add("Automatski (Android sistem)");
            s.add("Elena: Internet je preslab ili nestabilan za ovaj kanal. Ostajem na istom kanalu i poku\u0161avam ponovo. Ako se prekidi nastave, izaberite SD kanal ili, ako postoji, drugi server.");
            s.add("Elena: Veza je nestabilna \u2022 ponovo povezujem isti kanal\u2026");
            s.add("Automatski buffer uklju\u010den");
            s.add("Automatsko osvje\u017eavanje EPG-a");
            s.add("Automatsko osvje\u017eavanje svih lista svaka 3 dana");
            s.add("Ayarlar");
            s.add("A\u017euriraj kopiju sada");
            s.add("BRZI \u2022 3 s");
            s.add("BUFFER / BRZINA PREBACIVANJA");
            s.add("Beenden");
            s.add("Bez API klju\u010deva \u2022 bez cloud AI \u2022 bez pozadinskog mikrofona");
            s.add("Bri\u0161u se svi lokalni podaci aplikacije i trenutno odabrana vanjska kopija. Druge ranije izvezene kopije obri\u0161ite u upravitelju datoteka.");
            s.add("Brza lokalna pretraga. Za pametnu pretragu po \u017eanru koristi AI meni.");
            s.add("Buffer, kvaliteta slike i zadnji kanal");
            s.add("Buscar");
            s.add("Cache i lokalno spremljene liste");
            s.add("Cerca");
            s.add("Cijeli meni prati jezik ure\u0111aja ili ru\u010dni izbor \u2022 AI opisi i titlovi mogu pratiti player");
            s.add("Cil\u00ebsimet");
            s.add("Cyber Blue");
            s.add("DESC no description from portal");
            s.add("DESC no target language, showing original");
            s.add("DETALJI");
            s.add("DNS za\u0161tita browsera");
            s.add("DODAJ NOVU LISTU");
            // This entry and "Ne" further down are the two texts that translateText handles
            // without the cache or the network. They are mapped to the localized "yes" and "no"
            // dialog strings instead.
            s.add("Da");
            s.add("Daljinski upravlja\u010d");
            s.add("Deepgram nije uspio \u2022 poku\u0161avam Google");
            s.add("Deepgram razumije\u2026");
            s.add("Developer ne isporu\u010duje pristupne podatke, URL adrese, MAC adrese, M3U/Xtream ra\u010dune niti druge izvore sadr\u017eaja. Korisnik sam dodaje vlastite izvore i odgovoran je da za njihov pristup i kori\u0161tenje ima sva potrebna prava, licence i dopu\u0161tenja.\n\n");
            s.add("Dil");
            s.add("Diziler");
            s.add("Dodaj IPTV listu +");
            s.add("Dodaj URL i u\u010ditaj");
            s.add("Dodaj i provjeri portal");
            s.add("Dodaj i u\u010ditaj");
            s.add("Dodaj novi MAC / Stalker portal");
            s.add("Dodaj novi Xtream nalog");
            s.add("Dodaj novu M3U listu");
            s.add("Dodajte vi\u0161e lista i prebacujte se izme\u0111u njih bez ponovnog upisivanja.");
            s.add("Dodavanje, brisanje i osvje\u017eavanje servera");
            s.add("Drugi player");
            s.add("Duboki javni EPG fallback (samo M3U/Xtream)");
            s.add("Dugi pritisak OK na kanalu, filmu ili epizodi dodaje/uklanja favorit.");
            s.add("EEE, dd. MMM   HH:mm");
            s.add("ELENA PRI POKRETANJU");
            s.add("ELENA WEB");
            s.add("ELENA \u010cITA");
            s.add("ELENA \u2022 INTRO LITE");
            s.add("EPG je stigao, ali se nazivi/ID kanala ne poklapaju s ovom listom.");
            s.add("EPG \u2022 TV vodi\u010d");
            s.add("EX-YU");
            s.add("EX-YU muzika \u2022 posebno narodna, zabavna i turbo folk");
            s.add("EX-YU \u2022 svijet");
            s.add("Einstellungen");
            s.add("Elena");
            s.add("Elena AI Web");
            s.add("Elena Web je spreman.");
            s.add("Elena predstavlja mogu\u0107nosti playera na jeziku playera. Player podr\u017eava video, glazbu, IPTV, radio i prijevod stranih titlova u videoteci. Nema pla\u0107enih AI servisa niti tra\u017eenja API klju\u010da.");
            s.add("Elena priprema tekst za \u010ditanje\u2026");
            s.add("Elena u v3.6.0 predstavlja player pri pokretanju na jeziku sistema.");
            s.add("Elena \u010dita stranicu \u2022 STOP za prekid");
            s.add("Elena \u2022 prona\u0111eni filmovi");
            s.add("Emerald Green");
            s.add("English \u2022 default kada postoji");
            s.add("Esci");
            s.add("Exit");
            s.add("FILMOVI / SERIJE: titl prati jezik playera ili ru\u010dno izabrani AI jezik. AI prevod koristi pojednostavljeni govor bez zagrada i nepotrebnih oznaka. Audio po defaultu bira English kada postoji; ina\u010de ostaje original/server default.");
            s.add("FILMSKE grupe");
            s.add("Film");
            s.add("Film / serija");
            s.add("Filma");
            s.add("Filme");
            s.add("Filmi");
            s.add("Filmler");
            s.add("Filmovi");
            s.add("Filmovi / videoteka");
            s.add("Films");
            s.add("GG-SeasonDiskFirst-4102");
            s.add("GG-SeriesDiskFirst-4102");
            s.add("GG-XtreamSeries-4102");
            s.add("GGVOICE");
            s.add("Gold Groups P.E AI \u2022 MOJA VIDEOTEKA");
            s.add("Gold Premium");
            s.add("Gre\u0161ka");
            s.add("Gre\u0161ka pri u\u010ditavanju");
            s.add("Grupe filmova / videoteke");
            s.add("Grupe serija");
            s.add("Hardversko dekodiranje");
            s.add("ID1 / device_id (opcionalno)");
            s.add("ID2 / device_id2 (opcionalno)");
            s.add("IPTV liste");
            s.add("Impostazioni");
            s.add("Interni Gold Groups player");
            s.add("Iskanje");
            s.add("Isklju\u010deno: aplikacija odmah otvara lokalno spremljene kanale, logotipe i EPG bez pokretanja streama. Uklju\u010deno: zadnji kanal se pri startu otvara direktno preko cijelog ekrana.");
            s.add("Izbri\u0161i");
            s.add("Izbri\u0161i grupe");
            s.add("Izbri\u0161i ozna\u010dene grupe");
            s.add("Izgled");
            s.add("Izhod");
            s.add("Izlaz");
            s.add("Izvor AI videoteke URL");
            s.add("Izvorna traka za AI prijevod");
            s.add("JEZIK FILMA / SERIJE");
            s.add("Jedna zajedni\u010dka lokalna EPG baza \u2022 osvje\u017eavanje svakih 24 h.");
            s.add("Jednom sedmi\u010dno");
            s.add("Jezik");
            s.add("Jezik aplikacije, automatski ili ru\u010dni izbor");
            s.add("Jo\u0161 nema nedavno gledanog sadr\u017eaja.");
            s.add("Jo\u0161 nije provjereno");
            s.add("KANAL");
            s.add("KEY / Signature (opcionalno)");
            s.add("KVALITETA SLIKE");
            s.add("Kako \u017eelite aktivirati Elenu?");
            s.add("Kanal");
            s.add("Klasi\u010dna zelena");
            s.add("Korisni\u010dko ime");
            s.add("Kva\u010dica zna\u010di: IZBRI\u0160I. Obrisane kategorije se filtriraju i nakon svakog osvje\u017eavanja servera.");
            s.add("Kva\u010dicom ozna\u010di kategorije koje \u017eeli\u0161 trajno ukloniti sa ovog ure\u0111aja");
            s.add("K\u00ebrko");
            s.add("LISTE");
            s.add("LIVE grupe");
            s.add("La mia lista");
            s.add("Lista");
            s.add("Lista ime");
            s.add("Lista nema sadr\u017eaja.");
            s.add("Listas");
            s.add("Listeler");
            s.add("Listem");
            s.add("Listes");
            s.add("Live TV grupe");
            s.add("Live \u2022 filmovi \u2022 serije");
            s.add("Lokalne liste i privremena memorija");
            s.add("Lokalni filmovi, video i muzika \u2022 USB \u2022 HDD \u2022 interna memorija");
            s.add("Lozinka");
            s.add("M3U/JSON = direktni PLAY. Web stranica = otvara stranicu filma, a korisnik tamo pritisne PLAY.");
            s.add("MAG ID podaci su opcionalni. Ako ih ostavite prazne, player prvo koristi postoje\u0107e profile koji ve\u0107 rade na drugim serverima.");
            s.add("MULTIMEDIA");
            s.add("Ma liste");
            s.add("Meine Liste");
            s.add("Mi lista");
            s.add("Modul je pripremljen u meniju i bit \u0107e povezan sa izvorima u narednom koraku.");
            s.add("Moj popis");
            s.add("Moj seznam");
            s.add("Movies");
            s.add("My list");
            s.add("NASTAVI");
            s.add("Na aktivnoj listi jo\u0161 nema omiljenih.");
            s.add("Na ovoj stranici ne mogu prona\u0107i dovoljno teksta za \u010ditanje.");
            s.add("Nastaviti gledanje?");
            s.add("Nastavitve");
            s.add("Natrag");
            s.add("Nazad na liste");
            s.add("Naziv liste");
            s.add("Ne");
            s.add("Ne mogu pokrenuti audio verziju.");
            s.add("Ne mogu pro\u010ditati ovu stranicu");
            s.add("Nedavno");
            s.add("Nedavno gledano");
            s.add("Neispravan Xtream zapis");
            s.add("Neispravan zapis serije");
            s.add("Nema dodane liste. Otvorite PLEJLISTE i dodajte M3U, Xtream ili MAC portal.");
            s.add("Nema dostupne aplikacije za ovaj format");
            s.add("Nema dovoljno teksta za \u010ditanje");
            s.add("Nema govora");
            s.add("Nema informacija");
            s.add("Nema opisa emisije");
            s.add("Nema programa");
            s.add("Nema rezultata.");
            s.add("Nema sadr\u017eaja u ovoj kategoriji.");
            s.add("Nema u\u010ditanih pro\u0161lih EPG emisija za ovaj kanal. Odaberite datum i vrijeme iznad ili osvje\u017eite EPG.");
            s.add("Nema u\u010ditanih stanica");
            s.add("Neon Pink");
            s.add("Neon pink / magenta");
            s.add("Nestabilna veza \u2022 15 s");
            s.add("Nikad automatski");
            s.add("Nisam razabrala, slu\u0161am ponovo\u2026");
            s.add("Nisam \u010dula. Poku\u0161aj ponovo.");
            s.add("O aplikaciji");
            s.add("ODABERITE KANAL ZA PREGLED");
            s.add("ODABERITE KATEGORIJU");
            s.add("OK  \u2022 otvori / pregled\nOK na pokrenutom kanalu  \u2022 fullscreen\n\u2190 na kanalu  \u2022 povratak na grupe\n\u2191 \u2193  \u2022 kretanje kroz listu\nBACK  \u2022 korak nazad\nCHANNEL + / -  \u2022 kanal gore / dolje");
            s.add("OK = pregled  \u2022  sljede\u0107i OK = fullscreen  \u2022  \u2190 = grupe");
            s.add("OPIS");
            s.add("OSVJE\u017dAVANJE AKTIVNE LISTE");
            s.add("Obrisati \u201e");
            s.add("Obri\u0161i");
            s.add("Obri\u0161i listu");
            s.add("Obri\u0161i podatke i odabranu kopiju");
            s.add("Odaberi EX-YU za radio stanice biv\u0161e Jugoslavije ili Svijet za ostale dr\u017eave.");
            s.add("Odaberi datoteku za automatsku kopiju");
            s.add("Odaberi dr\u017eavu ili Krajinu / USK");
            s.add("Odaberi dr\u017eavu \u2022 lokalna baza");
            s.add("Odaberi fajl sa USB sticka, vanjskog HDD/SSD-a ili memorije ure\u0111aja. Lokalni fajlovi koriste lagani ugra\u0111eni Media3 player. Ako TV nema dekoder za veoma stari format, mo\u017ee se otvoriti vanjskim playerom.");
            s.add("Odaberi kanal");
            s.add("Odaberi \u017eanr ili prika\u017ei sve stanice");
            s.add("Odaberite epizodu");
            s.add("Odaberite film");
            s.add("Odaberite player");
            s.add("Odaberite sadr\u017eaj");
            s.add("Odaberite server ili grupu");
            s.add("Odabrana tema mijenja cijeli player: menije, obrube, fokus, videoteke, AI i kontrole");
            s.add("Odmah ponovo u\u010ditaj aktivnu listu kanala");
            s.add("Odr\u017eavanje");
            s.add("Odustani");
            s.add("Omiljeni");
            s.add("Opis nije dostupan na serveru.");
            s.add("Opis radnje \u0107e se prikazati ovdje kada ga portal po\u0161alje.");
            s.add("Original / bez ograni\u010denja");
            s.add("Original / server default");
            s.add("Osvje\u017ei aktivnu listu sada");
            s.add("Osvje\u017ei liste");
            s.add("Osvje\u017ei sve liste");
            s.add("Otvori EPG vodi\u010d");
            s.add("Otvori multimediju");
            s.add("Ovaj ekran je spreman za daljnje povezivanje s EPG/VOD podacima.");
            s.add("O\u010disti samo privremeni cache");
            s.add("PAUSED");
            s.add("PAUZA");
            s.add("PLAYING");
            s.add("POSTAVKE");
            s.add("PRIKA\u017dI SERIES DIJAGNOSTIKU");
            s.add("PRIKA\u017dI STALKER DIJAGNOSTIKU");
            s.add("PUSTI AUDIO");
            s.add("Param\u00e8tres");
            s.add("Pel\u00edculas");
            s.add("Pitaj svaki put");
            s.add("Plava / cyan");
            s.add("Player i buffer");
            s.add("Player sprema katalog lokalno, povezuje ga s AI naslovima i raspore\u0111uje filmove po group-title/genre/category.");
            s.add("Playlist");
            s.add("Playlisten");
            s.add("Playlists");
            s.add("Plejliste");
            s.add("Pogledaj prezentacijski video ponovo");
            s.add("Pokreni zadnji kanal pri startu \u2022 FULLSCREEN");
            s.add("Pomjerite daljinski na film ili seriju. Ovdje \u0107e se prikazati poster, opis i PLAY.");
            s.add("Portal za ovaj naslov nije poslao opis radnje.");
            s.add("Posljednjih 30 pokrenutih sadr\u017eaja na aktivnoj listi.");
            s.add("Postavke");
            s.add("Prati jezik playera");
            s.add("Prazan transkript");
            s.add("Pretraga");
            s.add("Prikaz zadnjeg poku\u0161aja prijave");
            s.add("Privremeni cache o\u010di\u0161\u0107en. Spremljene liste nisu obrisane.");
            s.add("Promijenite URL, MAC ili pristupne podatke spremljenog servera.");
            s.add("Prona\u0161la sam tekst i audio verziju. \u0160to \u017eelite?");
            s.add("Prvi put preuzimam aktivne radio streamove...");
            s.add("Prvi put preuzimam dr\u017eave...");
            s.add("Prvo otvorite U\u017dIVO TV da se aktivna lista u\u010dita.");
            s.add("Prvo u\u010ditavanje servera...");
            s.add("Puls Luxembourg");
            s.add("Puls Luxemburg");
            s.add("Quitter");
            s.add("RADIO");
            s.add("RADIO \u2022 DIJASPORA");
            s.add("RADIO \u2022 EX-YU");
            s.add("RADIO \u2022 SVIJET");
            s.add("Radio  \u2022  U\u017eivo TV  \u2022  Filmovi  \u2022  Serije  \u2022  Lokalni Media  \u2022  AI");
            s.add("Radio Puls Luxembourg");
            s.add("Radio Puls Luxemburg");
            s.add("Razumijem\u2026");
            s.add("Recent");
            s.add("Recenti");
            s.add("Recherche");
            s.add("Recientes");
            s.add("Redoslijed: EPG sa servera \u2192 ex-YU izvori \u2192 Europa \u2192 opcionalni veliki ALL izvor. Za slab internet ostavite Duboki fallback uga\u0161en.");
            s.add("Reprodukcija");
            s.add("Rod govornika");
            s.add("Rod govornika u AI titlu");
            s.add("Rod govornika \u2022 trenutni film");
            s.add("Ru\u010dno \u2022 30 s");
            s.add("Ru\u010dno \u2022 60 s");
            s.add("R\u00e9cents");
            s.add("SADA");
            s.add("SERIJE");
            s.add("SERIJSKE grupe");
            s.add("SERVERI");
            s.add("SIGURNOSNA KOPIJA: Android backup, kada je dostupan na ure\u0111aju/ra\u010dunu, \u010duva samo minimalne podatke za ponovno spajanje (mre\u017eni M3U URL ili MAC/Stalker portal + MAC). Nakon ponovne instalacije katalog, EPG i slike se izgrade svje\u017ee. Ru\u010dna kopija ispod sprema servere, favorite i postavke te mo\u017ee sadr\u017eavati pristupne podatke.");
            s.add("SLJEDE\u0106E");
            s.add("SMART TV \u2022 AI SEARCH \u2022 AI SUBTITLES");
            s.add("SPREMI KAO WEB KATALOG");
            s.add("SPREMLJENE LISTE   (");
            s.add("STT READY hr/Balkan");
            s.add("SVE PLEJLISTE");
            s.add("SVIJET PO DR\u017dAVAMA");
            s.add("SVIRA");
            s.add("Sadr\u017eaj");
            s.add("Salir");
            s.add("Samo videoteka s aktivnog servera \u2022 bez web kataloga i internet filmskih lista");
            s.add("Search");
            s.add("Serial / SN (opcionalno)");
            s.add("Seriale");
            s.add("Serie");
            s.add("Serien");
            s.add("Series");
            s.add("Serije");
            s.add("Serije / sezone");
            s.add("Settings");
            s.add("Seznami");
            s.add("Slabija veza \u2022 5 s");
            s.add("Slu\u0161am naredbu\u2026");
            s.add("Slu\u0161am ponovo\u2026");
            s.add("Slu\u0161am\u2026");
            s.add("Slu\u0161am\u2026 \u2022 Deepgram Nova-3");
            s.add("Slu\u0161am\u2026 \u2022 Google STT");
            s.add("Son");
            s.add("Spremi i ponovo u\u010ditaj");
            s.add("Spremno \u2022 AdGuard za\u0161tita + adblock \u2022 recite ili pritisnite \u010cITAJ");
            s.add("Stalker dijagnostika");
            s.add("Stare spremljene liste ostaju sa\u010duvane.");
            s.add("Stream se nije otvorio");
            s.add("Suche");
            s.add("Svaka 3 dana");
            s.add("Svaka 3 dana u pozadini. Ako stream postane mrtav, player mo\u017ee pokrenuti osvje\u017eavanje odmah. Neuspje\u0161no osvje\u017eavanje \u010duva postoje\u0107u lokalnu listu.");
            s.add("Svaki dan");
            s.add("Svaki portal/MAC i njegovi MAG ID podaci \u010duvaju se kao zasebna lista. Mo\u017eete ih kasnije urediti.");
            s.add("Svaki server ima svoju lokalno spremljenu listu. Promjena servera ne pokre\u0107e ponovno mre\u017eno u\u010ditavanje.");
            s.add("S\u00e9ries");
            s.add("TITL \u2022 obi\u010dni titl");
            s.add("TRA\u017dI");
            s.add("TURBO \u2022 0 s");
            s.add("TV UNAZAD");
            s.add("TV kanali i Live kategorije");
            s.add("TV navigacija");
            s.add("TV vodi\u010d");
            s.add("TV vodi\u010d i automatsko osvje\u017eavanje");
            s.add("Tema se primjenjuje na cijeli UI: lijevi meni, kolone, kartice, obrube, fokus daljinskog, videoteke, AI ekran i player kontrole.");
            s.add("Tipke i navigacija");
            s.add("Titlovi po defaultu prate jezik playera. Za HR/BS/SR koristi se dostupan doma\u0107i titl na latinici. AI TITL prevodi strani tekst na izabrani jezik playera ili ru\u010dno odabrani AI jezik.");
            s.add("Topla AI naran\u010dasta");
            s.add("Trajanje emisije");
            s.add("Trajno obri\u0161i podatke?");
            s.add("Tra\u017eim aktivne streamove...");
            s.add("Trenutne servere, favorite i postavke zamijenit \u0107e podaci iz kopije. Aplikacija \u0107e se ponovo otvoriti.");
            s.add("Trenutni kanal nastavlja raditi dok bira\u0161.");
            s.add("T\u00eb fundit");
            s.add("U mjeri dopu\u0161tenoj zakonom, developer ne odgovara za sadr\u017eaj, izvore ili pristupne podatke koje korisnik sam doda niti za posljedice njihove neovla\u0161tene ili nezakonite upotrebe. Nazivi, \u017eigovi i sadr\u017eaji tre\u0107ih strana pripadaju njihovim odgovaraju\u0107im vlasnicima.");
            s.add("Upi\u0161i najmanje 2 znaka.");
            s.add("Uredi IPTV listu");
            s.add("Ure\u0111ivanje grupa");
            s.add("Uvijek vanjski player");
            s.add("Pogledaj novu Elenu \u2022 glas \u2022 jezik playera");
            s.add("Uvodni video");
            s.add("U\u010cITAJ M3U / JSON / WEB");
            s.add("U\u010cITAVAM KATEGORIJE\u2026");
            s.add("U\u010ditaj jo\u0161 100");
            s.add("U\u010ditaj spremljene liste i prika\u017ei status svake");
            s.add("U\u010ditavam sadr\u017eaj...");
            s.add("U\u010ditavam spremljeni raspored\u2026");
            s.add("U\u010ditavam spremljenu listu iz interne memorije\u2026");
            s.add("U\u010ditavanje dr\u017eava...");
            s.add("U\u010ditavanje epizoda...");
            s.add("U\u010ditavanje sezona i epizoda...");
            s.add("U\u010ditavanje stanica...");
            s.add("U\u017dIVO TV");
            s.add("VANJSKI PLAYER");
            s.add("Va\u0161a televizija. AI u jednom playeru.");
            s.add("Vrati");
            s.add("Vrati grupe");
            s.add("Vrati obrisane grupe");
            s.add("Vrati sigurnosnu kopiju");
            s.add("Vrati spremljene podatke?");
            s.add("ZATVORI");
            s.add("Za novi MAC/Stalker unos MAC adresa je obavezna.");
            s.add("Za ovu vrstu sadr\u017eaja jo\u0161 nema spremljenih grupa. Prvo otvori/u\u010ditaj server.");
            s.add("Zapamti zadnji kanal");
            s.add("Zatvori");
            s.add("Zlatna premium");
            s.add("Zuletzt");
            // This entry is the two characters backslash and n, not a line break, so it matches
            // only a view that literally shows those two characters.
            s.add("\\n");
            // A real newline is in the set, but it can never be translated: translateText returns
            // early on text that trims to empty, and a lone newline trims to empty.
            s.add("\n");
            s.add("\nMedia3 / ExoPlayer\nM3U / Xtream / MAC-Stalker\nLocal-first baza \u2022 TV 3 dana \u2022 Radio 7 dana \u2022 zajedni\u010dki EPG 24h");
            s.add("\nPRAVNA NAPOMENA");
            s.add("\n\n\u27f3 Prevodim opis\u2026");
            // The non-breaking space survives String.trim(), which strips only characters up to
            // U+0020. A view showing only this character therefore passes the blank-text check and
            // matches this entry.
            s.add("\u00a0");
            s.add("ai_simple_translation_v4110");
            s.add("ai_startup_greeting_v3205");
            s.add("app_language");
            s.add("ar");
            s.add("audio");
            s.add("bg");
            s.add("blue");
            s.add("bn");
            s.add("bs");
            s.add("cs");
            s.add("da");
            s.add("de");
            s.add("diaspora");
            s.add("el");
            s.add("en");
            s.add("epg_auto");
            s.add("epg_deep_all");
            s.add("episodes");
            s.add("es");
            s.add("et");
            s.add("exit");
            s.add("external_player_mode");
            s.add("exyu");
            s.add("fa");
            s.add("favorites");
            s.add("fi");
            s.add("fr");
            s.add("ga");
            s.add("genres");
            s.add("gold");
            s.add("green");
            s.add("gu");
            s.add("he");
            s.add("hi");
            s.add("hr");
            s.add("hu");
            s.add("hw_decode");
            s.add("id");
            s.add("image");
            s.add("it");
            s.add("ja");
            s.add("ko");
            s.add("list_refresh_status_4095_");
            s.add("live");
            s.add("live_translate");
            s.add("local_media");
            s.add("local_media_last_kind_v3200");
            s.add("local_media_last_name_v3200");
            s.add("local_media_last_uri_v3200");
            s.add("lokalni fajl");
            s.add("lt");
            s.add("lv");
            s.add("m3u_url");
            s.add("mac_address");
            s.add("mac_portal");
            s.add("mag_id1");
            s.add("mag_id2");
            s.add("mag_key");
            s.add("mag_serial");
            s.add("mk");
            s.add("ml");
            s.add("movie");
            s.add("movies");
            s.add("mr");
            s.add("ms");
            s.add("mt");
            s.add("name");
            s.add("ne");
            s.add("nl");
            s.add("npr. 00:1A:79:XX:XX:XX \u2022 mo\u017ee bilo koji MAC");
            s.add("orange");
            s.add("original");
            s.add("pa");
            s.add("pink");
            s.add("pl");
            s.add("player");
            s.add("playlists");
            s.add("preferred_audio_v4110");
            s.add("pt");
            s.add("radio");
            s.add("radio_ui_4043");
            s.add("recent");
            s.add("refresh_all_daily_4095");
            s.add("refresh_mode");
            s.add("remember_last");
            s.add("ro");
            s.add("ru");
            s.add("sans-serif-condensed");
            s.add("sans-serif-medium");
            s.add("search");
            s.add("series");
            s.add("settings");
            s.add("settings_about");
            s.add("settings_appearance");
            s.add("settings_epg");
            s.add("settings_groups");
            s.add("settings_language");
            s.add("settings_maintenance");
            s.add("settings_playback");
            s.add("settings_remote");
            s.add("showLocalMultimediaV3200");
            s.add("sk");
            s.add("skin_pos");
            s.add("sl");
            s.add("sources");
            s.add("sq");
            s.add("sr");
            s.add("startup_last_fullscreen");
            s.add("stations");
            s.add("sv");
            s.add("system");
            s.add("ta");
            s.add("te");
            s.add("th");
            s.add("tr");
            s.add("tv");
            s.add("ui_theme");
            s.add("uk");
            s.add("ur");
            s.add("username=");
            s.add("v4038_left_exyu");
            s.add("v4038_left_radio_root");
            s.add("vi");
            s.add("video");
            s.add("video_quality");
            s.add("xt_pass");
            s.add("xt_server");
            s.add("xt_user");
            s.add("xtreamseries://");
            s.add("zh");
            s.add("\u00c7\u0131k\u0131\u015f");
            s.add("\u010citanje zaustavljeno");
            s.add("\u017delite li zatvoriti Gold Groups P.E AI Player?");
            s.add("\u0418\u0437\u043b\u0435\u0437");
            s.add("\u041c\u043e\u0458\u0430 \u043b\u0438\u0441\u0442\u0430");
            s.add("\u041d\u0435\u043e\u0434\u0430\u043c\u043d\u0430");
            s.add("\u041f\u043b\u0435\u0458\u043b\u0438\u0441\u0442\u0438");
            s.add("\u041f\u043e\u0441\u0442\u0430\u0432\u043a\u0438");
            s.add("\u041f\u0440\u0435\u0431\u0430\u0440\u0430\u0458");
            s.add("\u0421\u0435\u0440\u0438\u0438");
            s.add("\u0422\u0412");
            s.add("\u0424\u0438\u043b\u043c\u043e\u0432\u0438");
            s.add("\u0916\u094b\u091c");
            s.add("\u091f\u0940\u0935\u0940");
            s.add("\u092a\u094d\u0932\u0947\u0932\u093f\u0938\u094d\u091f");
            s.add("\u092b\u093c\u093f\u0932\u094d\u092e\u0947\u0902");
            s.add("\u092c\u093e\u0939\u0930");
            s.add("\u092e\u0947\u0930\u0940 \u0938\u0942\u091a\u0940");
            s.add("\u0938\u0940\u0930\u0940\u091c\u093c");
            s.add("\u0938\u0947\u091f\u093f\u0902\u0917\u094d\u0938");
            s.add("\u0939\u093e\u0932 \u0915\u093e");
            s.add("\u2197 VANJSKI");
            s.add("\u21ba Kreni od po\u010detka");
            s.add("\u21bb osvje\u017eava ba\u0161 taj server odmah, aktivan ili neaktivan");
            s.add("\u23f8 PAUZA");
            s.add("\u25a0 STOP");
            s.add("\u25a7 OTVORI SLIKE / DRUGU DATOTEKU");
            s.add("\u25b6  PLAY FILMA");
            s.add("\u25b6  PLAY SERIJE");
            s.add("\u25b6 FILMOVI \u2022 MOJA VIDEOTEKA");
            s.add("\u25b6 PLAY");
            s.add("\u25b6 POGLEDAJ NOVU ELENU");
            s.add("\u25b6 SERIJE \u2022 MOJA VIDEOTEKA");
            s.add("\u25f7 Odaberi datum i vrijeme bez EPG-a");
            s.add("\u25f7 TV UNAZAD \u2022 odabrani kanal");
            s.add("\u25f7 TV UNAZAD: LEFT  \u2022  OK = pregled");
            s.add("\u266b  DIJASPORA EX-YU");
            s.add("\u266b  KRAJINA / USK");
            s.add("\u266b  OTVORI MUZIKU / AUDIO");
            s.add("\u266b  RADIO PULS LUXEMBOURG");
            s.add("\u26f6 FULL");
            s.add("\u2715 ZATVORI");
            s.add("\u2728 AI TITL");
            s.add("\u2728 TITL U VIDEU");
            s.add("\u6211\u7684\u5217\u8868");
            s.add("\u641c\u7d22");
            s.add("\u64ad\u653e\u5217\u8868");
            s.add("\u6700\u8fd1");
            s.add("\u7535\u5f71");
            s.add("\u7535\u89c6");
            s.add("\u7535\u89c6\u5267");
            s.add("\u8bbe\u7f6e");
            s.add("\u9000\u51fa");
            s.add("\ud83c\udf10 JEZIK PRIJEVODA TITLOVA");
            s.add("\ud83d\udcac TITL");
            s.add("\ud83d\udcc1  OTVORI FILM / VIDEO");
            s.add("\ud83d\udcc1 ODABERI FAJL");
            s.add("\ud83d\udcc1 Uvezi ID1 / ID2 / Serial / Key");
            s.add("\ud83d\udcc1 Uvezi MAG ID iz fajla");
            s.add("\ud83d\udd0a ANDROID TTS / GLASOVI");
            s.add("\ud83d\udd0a AUDIO");
            s.add("\ud83d\udd0a \u010cITAJ");
            s.add("__GG_END__");
        // Wrapping the set makes every later add or remove throw. Lookups from translateText stay
        // constant-time HashSet lookups.
        SOURCE_STRINGS=Collections.unmodifiableSet(s);
    }

    /**
     * Walks the tree depth-first: each view gets its direction first, then its text is translated
     * if it is a TextView, then its children are visited in index order. Buttons and other
     * TextView subclasses are therefore treated as labels too. A null context or view stops that
     * branch without any error.
     */
    public static void translateTree(Context context, View root){
        if (context==null || root==null) return;
        applyDirection(context, root);
        if (root instanceof TextView) translateText(context,(TextView)root);
        if (root instanceof ViewGroup) {
            ViewGroup group=(ViewGroup)root;
            // getChildCount is read again on each pass, so a child added or removed during the
            // walk changes how far the loop goes.
            for (int i=0;i<group.getChildCount();i++) translateTree(context, group.getChildAt(i));
        }
    }

    /**
     * Same depth-first walk as translateTree, but it only sets direction and never touches text.
     * It suits screens whose text should stay as it is after a language change.
     */
    public static void applyDirectionTree(Context context, View root) {
        if (context == null || root == null) return;
        applyDirection(context, root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                applyDirectionTree(context, group.getChildAt(i));
        }
    }

    /**
     * Re-reads the saved language on every call, so mirroring follows the current setting without
     * any cached state. Each step sits in its own try block, so one failing call does not stop the
     * others.
     */
    public static void applyDirection(Context context, View view) {
        if (context == null || view == null) return;
        boolean rtl = false;
        try {
            // Any failure while reading or classifying the saved language leaves rtl false, so the
            // view falls back to left-to-right.
            rtl = LanguageUtils.isRtl(LanguageUtils.savedLanguage(context));
        } catch (Throwable ignored) {
        }
        try {
            // Sets the whole view's layout direction. For a ViewGroup this decides the order in
            // which children are placed, for example the start edge becomes the right side in RTL.
            view.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable ignored) {
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            try {
                // The FIRST_STRONG modes take the direction from the first strongly directional
                // character in the text and use the given direction only when there is none. A
                // Latin word inside an RTL layout therefore still reads left to right.
                text.setTextDirection(rtl ? View.TEXT_DIRECTION_FIRST_STRONG_RTL : View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            } catch (Throwable ignored) {
            }
            try {
                // Only left or right aligned text is moved. Centered text keeps its gravity
                // because CENTER_HORIZONTAL masks to 0x01, which matches none of the four cases
                // below.
                int gravity = text.getGravity();
                // HORIZONTAL_GRAVITY_MASK is 0x07. For example, CENTER_VERTICAL|START is
                // 0x00800013, which masks to 0x03, the same value as LEFT, so the first comparison
                // already matches START-aligned text.
                int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT
                        || horizontal == Gravity.START || horizontal == Gravity.END) {
                    // Vertical gravity and the other bits outside the horizontal mask are kept,
                    // except the relative-direction flag. Only the left or right choice is replaced.
                    int base = gravity & ~(Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.RELATIVE_LAYOUT_DIRECTION);
                    // Continuing the example: base is 0x00800013 with 0x07 and 0x00800000 cleared,
                    // which gives 0x10 (CENTER_VERTICAL). In RTL the result is 0x10|RIGHT, which
                    // is 0x15, so the text stays vertically centered and moves to the right edge.
                    text.setGravity(base | (rtl ? Gravity.RIGHT : Gravity.LEFT));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public static void translateText(Context context, TextView view) {
        // The view must be non-null here, since getText is called on it directly. Spans or styling
        // on the current text are lost, because only toString() is used and setText later receives
        // a plain String.
        CharSequence current = view.getText();
        if (current == null) return;
        String source = current.toString();
        // Whitespace-only text is skipped before any lookup. This is why the newline entry in
        // SOURCE_STRINGS never applies.
        if (source.trim().isEmpty()) return;
        TextSplit split = null;
        // An exact match gets an empty prefix, so the whole text is replaced later.
        if (SOURCE_STRINGS.contains(source)) {
            split = new TextSplit("", source, 5);
        } else {
            // Skip up to 18 leading symbols (icons, arrows, bullets) and look up the remaining label.
            int start = 0;
            // The scan stops at the first letter or digit, or once start reaches 18 UTF-16 units.
            // For "★ Postavke", the star and the space are skipped, start stops at 2, and
            // "Postavke" is then looked up with "★ " kept as the prefix.
            while (start < source.length() && start < 18) {
                int cp = Character.codePointAt(source, start);
                if (Character.isLetterOrDigit(cp)) break;
                // Advancing by charCount keeps a surrogate pair together. An emoji such as 📁 moves
                // start by 2, so the cut never falls in the middle of a character.
                start += Character.charCount(cp);
            }
            // start == 0 means the text already begins with a letter or digit, so there is no
            // prefix to strip. start == length means the text is made only of symbols. Both cases
            // leave split null.
            if (start > 0 && start < source.length()) {
                String rest = source.substring(start);
                if (SOURCE_STRINGS.contains(rest)) split = new TextSplit(source.substring(0, start), rest, 5);
                else {
                    // Whitespace is not a letter or digit, so the scan above skips it on its own.
                    // This branch only matters when the 18-unit cap stops the scan right before
                    // leading whitespace.
                    String trimmedRest = rest.replaceFirst("^\\s+", "");
                    if (SOURCE_STRINGS.contains(trimmedRest)) {
                        int trim = rest.indexOf(trimmedRest);
                        // trim is the number of leading whitespace characters removed, so the
                        // prefix grows to cover the symbols and that whitespace. Math.max guards
                        // against indexOf returning -1, which would otherwise shorten the prefix.
                        split = new TextSplit(source.substring(0, Math.max(0, trim) + start), trimmedRest, 5);
                    }
                }
            }
        }
        // From here on, prefix is the untouched leading part and text is the known label. Only
        // text is ever translated or cached, and prefix is put back in front of the result.
        if (split == null) return;
        String lang = LanguageUtils.localeCode(LanguageUtils.savedLanguage(context));
        // For these two language codes the method stops before any cache, dialog-string or network
        // step, so labels stay exactly as written.
        if ("hr".equals(lang) || "bs".equals(lang)) return;
        if ("Da".equals(split.text) || "Ne".equals(split.text)) {
            // These two words come from the localized dialog strings and skip both the cache and
            // the network, so they change at once and never enter PENDING.
            view.setText(split.prefix + DialogStrings.localize(LanguageUtils.savedLanguage(context), "Da".equals(split.text) ? "yes" : "no"));
            return;
        }
        String text = split.text;
        String cached = "";
        // Any failure while reading the cache, like a stored empty string, counts as a miss, and
        // the method goes on to queue a network translation.
        try { cached = EncryptedPreferences.getInstance(context).getString(cacheKey(lang, text), ""); } catch (Throwable ignored) {}
        // On a cache hit the view is updated synchronously and nothing reaches the executor.
        if (!cached.isEmpty()) { view.setText(split.prefix + cached); return; }
        String prefix = split.prefix;
        int consentState = PrivacyActivityV100.DEFAULT_MODE;
        // The key includes the language code, so the same label cached for two languages uses two
        // separate entries.
        String key = cacheKey(lang, text);
        boolean start;
        // Deduplicates concurrent requests. If three views showing "Postavke" are translated into
        // "de" before any result arrives, the first creates the list and starts a task, the other
        // two only append, and one task carries three holders.
        synchronized (PENDING) {
            List<LabelHolder> holders = PENDING.get(key);
            if (holders == null) { holders = new ArrayList<>(); PENDING.put(key, holders); start = true; }
            else start = false;
            // Every waiting view is recorded, including the one that starts the task. The view
            // keeps its current text until something later applies the translation.
            holders.add(new LabelHolder(view, prefix, text));
        }
        // Only the caller that created the pending list submits work, so each key has at most one
        // queued task while its entry exists.
        if (!start) return;
        // The application context is preferred so the queued task does not hold the calling
        // activity. The weak reference also lets that context be collected while the task waits in
        // the queue.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        WeakReference<Context> ref = new WeakReference<>(appContext);
        // The task receives the label text, the language code and the same cache key used for
        // PENDING and for the cache lookup. That shared key is what ties the result back to the
        // waiting holders and to the stored entry.
        EXECUTOR.execute(new DispatchTask(ref, text, lang, key, 14));
    }

    /**
     * Builds the preference key for one label in one language as a fixed prefix, the language
     * code, an underscore and a digest of the text. Only the text is hashed, so two languages
     * never share a key.
     */
    public static String cacheKey(String lang, String text) {
        // SHA-1 of the label keeps the key short; falls back to the hash code if SHA-1 is unavailable.
        String digest;
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            // Each of the 20 SHA-1 bytes becomes two lowercase hex digits, so the digest is 40
            // characters long. Locale.US keeps the hex digits ASCII whatever the device locale is.
            // With lang "de", the result is "ui_tr_v4121_de_" followed by those 40 digits.
            for (byte b : bytes) builder.append(String.format(Locale.US, "%02x", b));
            digest = builder.toString();
        } catch (Throwable ignored) {
            // The fallback is at most eight hex digits. Different labels can collide here, and
            // then two labels would share one cached translation.
            digest = Integer.toHexString(text.hashCode());
        }
        return "ui_tr_v4121_" + lang + "_" + digest;
    }

    /**
     * Sends the text with the source language left to automatic detection and the target set to
     * lang. It returns the translated text, or an empty string on a non-2xx status or when the
     * response has no responseData. Network failures surface as IOException, and a non-JSON body
     * surfaces as JSONException.
     */
    public static String translateWithMyMemory(String text, String lang) throws IOException, JSONException {
        String encoded = URLEncoder.encode(text, "UTF-8");
        // The whole pair is URL-encoded, so the separator "|" travels as %7C. With lang "de", this
        // gives "Autodetect%7Cde".
        String langPair = URLEncoder.encode("Autodetect|" + lang, "UTF-8");
        URL url = new URL("https://api.mymemory.translated.net/get?q=" + encoded + "&langpair=" + langPair + "&mt=1");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The two timeouts are in milliseconds: 2.5 seconds to connect and 4 seconds for each
        // blocking read, so a stalled server fails fast on a worker thread.
        connection.setConnectTimeout(2500); connection.setReadTimeout(4000);
        try {
            // The first getResponseCode call performs the request. The second call returns the
            // same stored code and does not send the request again.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) return "";
            String body = readResponse(connection);
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("responseData");
            return data != null ? data.optString("translatedText", "") : "";
        } finally { connection.disconnect(); }
    }

    /**
     * Calls the public translate endpoint with automatic source detection and lang as the target.
     * dt=t asks only for translated text. It returns the joined translation, or an empty string on
     * a non-2xx status or an unexpected shape, and throws on network or JSON failures.
     */
    public static String translateWithGoogle(String text, String lang) throws IOException, JSONException {
        String encoded = URLEncoder.encode(text, "UTF-8");
        URL url = new URL("https://translate.googleapis.com/translate_a/single?client=gtx&dt=t&sl=auto&tl=" + URLEncoder.encode(lang, "UTF-8") + "&q=" + encoded);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(2500); connection.setReadTimeout(4000);
        // A browser-style User-Agent header is sent with the request, and the endpoint's reply may
        // differ without it.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV)");
        try {
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) return "";
            JSONArray root = new JSONArray(readResponse(connection));
            // Only element 0 of the top-level array is used, and all later elements are ignored.
            // If element 0 is not an array, the result is empty rather than an error.
            JSONArray segments = root.optJSONArray(0);
            if (segments == null) return "";
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < segments.length(); i++) {
                JSONArray pair = segments.optJSONArray(i);
                if (pair != null) {
                    // Element 0 of each segment is the translated piece, and other elements of the
                    // segment are ignored. For example, [[["Einstellungen", ...]], ...] yields
                    // "Einstellungen", and several segments are joined with no separator.
                    String part = pair.optString(0, "");
                    if (!part.isEmpty()) out.append(part);
                }
            }
            // Trimming removes whitespace that the joined segments may leave at either end. If no
            // segment held any text, the result is an empty string, just as for an error status.
            return out.toString().trim();
        } finally { connection.disconnect(); }
    }

    /**
     * Reads the response body as UTF-8 into one string. The caller keeps ownership of the
     * connection, while try-with-resources closes the reader and its stream on every path.
     */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        try (BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder out=new StringBuilder();
            // Reading stops at end of stream, or once the text already holds 131072 characters.
            // The length is checked after each read but before the append, so the result can
            // exceed the limit by up to 4095 characters: 131071 plus a full 4096-character chunk
            // gives 135167. The one chunk read after that is dropped.
            char[] buf=new char[4096]; int n;
            while ((n=reader.read(buf))>0 && out.length()<131072) out.append(buf,0,n);
            return out.toString();
        }
    }

}
