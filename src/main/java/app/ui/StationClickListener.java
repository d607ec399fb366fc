/*
 * Click handling for the radio screens, with the branch picked by mode. Modes 0 to 2 come from the
 * first constructor and carry a title and code pair: country and genre rows reset paging and load
 * stations, while diaspora rows build a tag list and show matching stations. The list constructor
 * sets mode 3, which lands in the default branch. That branch starts RadioPlayerActivity with the
 * playable stations and the clicked one selected, and records the pick on the activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.RadioPlayerActivity;

public final class StationClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final int index;
    /**
     * Holds a two-element [title, code] array in modes 0 to 2 and the station list in mode 3.
     */
    public final Object data;

    public StationClickListener(MainActivity activity, int index, String[] nextLevel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.data = nextLevel;
    }

    public StationClickListener(int index, ArrayList stations, MainActivity activity) {
        this.mode = 3;
        this.activity = activity;
        this.data = stations;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

        case 0: {
            MainActivity a = activity;
            // Country selection leaves radioMode as it was, unlike the genre and diaspora
            // branches.
            a.radioCountryIndex = index;
            a.radioByCountry = true;
            String[] pair = (String[]) data;
            a.radioTitle = pair[0];
                a.radioCountryCode = pair[1];
                a.radioPage = 0;
                a.loadRadioStations(a.radioTitle, a.radioCountryCode);
            break;
        }

        case 1: {
            MainActivity a = activity;
            a.radioGenreIndex = index;
            a.radioPage = 0;
            a.radioByCountry = false;
            String[] pair = (String[]) data;
            a.radioTitle = pair[0];
            a.radioCountryCode = pair[1];
            a.radioMode = "genres";
            a.loadRadioStations(a.radioTitle, a.radioCountryCode);
            break;
        }

        case 2: {
            MainActivity a = activity;
            String[] pair = (String[]) data;
            a.radioMode = "diaspora";
            a.radioDiasporaIndex = index;
            // The station index is reset so the new diaspora list starts at its first entry.
            a.radioStationIndex = 0;
            String cc = pair[1];
            String title = "Dijaspora • " + pair[0];
            ArrayList<String> tags = new ArrayList<>();

            // Spellings with and without diacritics are both listed, for example "Radio Brčko" and
            // "Radio Brcko".
            Collections.addAll(tags, "Radio Dijaspora", "Radio Rujnica", "Radio Vihor", "Radio Avlija", "Radio Balkan Narodni", "Radio Unikat", "Radio Zelengrad", "Radio Usora Dijaspora", "Narodni radio Milvoki", "Banjalučki Sevdah Radio", "Radio Balkan Music", "Balkan Narodni", "Dijaspora", "Radio Sehara", "Radio Bosanka", "Radio Džungla", "Radio Dzungla", "Radio Posavina", "Radio Brčko", "Radio Brcko", "Radio Gradiška", "Radio Gradiska", "Radio Kozara", "Radio Prijedor", "Radio Doboj", "Radio Modriča", "Radio Modrica", "Radio Teslić", "Radio Teslic", "Radio Zvornik", "Radio Drina", "Radio Semberija", "Radio Bijeljina", "Radio Sarajevo", "Radio Ilidža", "Radio Ilidza", "Radio Visoko", "Radio Zenica", "Radio Travnik", "Radio Bugojno", "Radio Mostar", "Radio Hercegovina", "Radio Livno", "Radio Tomislavgrad", "Radio Jajce", "Radio Kakanj", "Radio Vitez", "Radio Žepče", "Radio Zepce", "Radio Tešanj", "Radio Tesanj", "Radio Gračanica", "Radio Gracanica", "Radio Tuzla", "Radio Banovići", "Radio Banovici", "Radio Lukavac", "Radio Kalesija", "Radio Živinice", "Radio Zivinice", "Radio Orašje", "Radio Orasje", "Radio Odžak", "Radio Odzak", "Radio Sanski Most", "Radio Ključ", "Radio Kljuc", "Radio Cazin", "Radio Bihać", "Radio Bihac", "Radio Bužim", "Radio Buzim", "Radio Velika Kladuša", "Radio Velika Kladusa", "Radio Bosanska Krupa", "Krajiški Radio", "Krajiski Radio", "Krajiška muzika", "Krajiska muzika", "Ex Yu Radio", "Balkan Radio", "Balkan Folk", "Balkan Pop", "Balkan Rock", "Yugo Radio", "Jugoslavija Radio", "Bosnian Radio", "Croatian Radio", "Serbian Radio");

                            // The code of the pair adds three extra tags for turbo, zabavna or
                            // folk; any other code adds none.
                            if ("turbo".equals(cc)) {
                                Collections.addAll(tags, "Turbo Folk", "Balkan Folk", "Folk Radio");
                            } else if ("zabavna".equals(cc)) {
                                Collections.addAll(tags, "Zabavna", "Balkan Pop", "Ex Yu");
                            } else if ("folk".equals(cc)) {
                                Collections.addAll(tags, "Narodna", "Folk", "Krajiska");
                            }

                            a.showRadioStations(title, tags.toArray(new String[0]));
            break;
        }

        default: {
            MainActivity a = activity;
            ArrayList<RadioStation> radios = (ArrayList<RadioStation>) data;
            // A null list or an out-of-range index makes the click do nothing.
            if (radios != null && index >= 0 && index < radios.size()) {
                RadioStation radio = radios.get(index);
                if (radio != null && radio.url != null && !radio.url.trim().isEmpty()) {
                    try {
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> urls = new ArrayList<>();
                        int selected = -1;
                        // Stations without a URL are dropped, which shifts positions: for A,
                        // blank, C and index 2, the player gets two stations and selected becomes
                        // 1.
                        for (int i = 0; i < radios.size(); i++) {
                            RadioStation station = radios.get(i);
                            // Blank means null or only whitespace after trimming.
                            if (station == null || station.url == null
                                    || station.url.trim().isEmpty()) {
                                continue;
                            }
                            if (i == index) {
                                selected = names.size();
                            }
                            // A missing name is shown as "Radio".
                            names.add(station.name == null
                                    ? "Radio"
                                    : station.name);
                            urls.add(station.url);
                        }
                        // selected is at least 0 only if the clicked station was kept, which also
                        // means urls is not empty.
                        if (selected >= 0 && !urls.isEmpty()) {
                            Intent intent = new Intent(a, RadioPlayerActivity.class);
                            intent.putStringArrayListExtra("station_names", names);
                            intent.putStringArrayListExtra("station_urls", urls);
                            intent.putExtra("station_index", selected);
                            intent.putExtra("name", names.get(selected));
                            intent.putExtra("url", urls.get(selected));
                            intent.putExtra("radio_country_code", a.radioCountryCode);
                            intent.putExtra("radio_tag", a.radioTag);
                            intent.putExtra("radio_title", a.radioTitle + (a.radioTag.isEmpty() ? "" : " • " + a.radioTag));
                            // The index stored here counts positions in the unfiltered list, not
                            // in the one passed to the player.
                            a.radioStationIndex = index;
                            a.startActivityForResult(intent, 0x9FF6);
                        }
                    } catch (Exception e) {
                        // Any exception while building or starting the player intent ends in this
                        // toast.
                        a.showToast("Radio se nije mogao pokrenuti");
                    }
                }
            }
            break;
        }

        }
    }
}
