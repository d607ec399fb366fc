// Part of the local replacement server (stubs/server): stands in for the services the subtitle
// search calls, which can't be had for tests: Wikidata's API (www.wikidata.org/w/api.php,
// wbsearchentities and wbgetentities: a title and year lead to the film's IMDb id) and the
// OpenSubtitles v3 index (opensubtitles-v3.strem.io/subtitles/movie/<IMDb id>.json) with the
// subtitle files it links to, and Cinemeta's film runtimes (v3-cinemeta.strem.io/meta/movie/<IMDb id>.json).
// Reach them through HostRouting. Films come from data/subtitles.tsv;
// each film's SubRip file is built from its lines, one cue every few seconds over the film's length.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Subtitles {
    record Film(String imdb, String entity, String title, String year, String lang, int minutes, String[] lines) {
    }

    private final List<Film> films = new ArrayList<>();

    Subtitles(Path dataDir) throws IOException {
        Path file = dataDir.resolve("subtitles.tsv");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length >= 7) {
                    films.add(new Film(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6].split("\\|")));
                }
            }
        }
    }

    static boolean handles(String path) {
        return path.equals("/w/api.php") || path.startsWith("/subtitles/") || path.startsWith("/meta/");
    }

    void handle(IptvServer.Request r) throws IOException {
        if (r.path.equals("/w/api.php")) {
            IptvServer.json(r.exchange, "wbsearchentities".equals(r.param("action")) ? search(r.param("search"))
                    : Json.obj("entities", entities(r.param("ids"))));
            return;
        }
        for (Film f : films) {
            if (r.path.equals("/meta/movie/" + f.imdb() + ".json")) {
                IptvServer.json(r.exchange, Json.obj("meta", Json.obj("id", f.imdb(), "runtime", f.minutes() + " min")));
                return;
            }
            if (r.path.equals("/subtitles/movie/" + f.imdb() + ".json")) {
                IptvServer.json(r.exchange, Json.obj("subtitles", List.of(Json.obj("id", f.imdb() + "-" + f.lang(),
                        "url", r.base + "/subtitles/file/" + f.imdb() + ".srt", "lang", f.lang()))));
                return;
            }
            if (r.path.equals("/subtitles/file/" + f.imdb() + ".srt")) {
                IptvServer.send(r.exchange, 200, "application/x-subrip; charset=utf-8", srt(f));
                return;
            }
        }
        if (r.path.startsWith("/subtitles/movie/")) {
            IptvServer.json(r.exchange, Json.obj("subtitles", List.of()));
        } else {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        }
    }

    /** Films whose title is the one searched (case aside). */
    private Map<String, Object> search(String title) {
        List<Object> found = new ArrayList<>();
        for (Film f : films) {
            if (f.title().equalsIgnoreCase(title.trim())) {
                found.add(Json.obj("id", f.entity(), "label", f.title(),
                        "match", Json.obj("type", "label", "language", "en", "text", f.title())));
            }
        }
        return Json.obj("search", found);
    }

    /** The entities asked for: English label, "film" class, publication date and IMDb id. */
    private Map<String, Object> entities(String ids) {
        Map<String, Object> entities = new LinkedHashMap<>();
        for (Film f : films) {
            if (List.of(ids.split("\\|")).contains(f.entity())) {
                entities.put(f.entity(), Json.obj("id", f.entity(),
                        "labels", Json.obj("en", Json.obj("language", "en", "value", f.title())),
                        "claims", Json.obj(
                                "P31", List.of(claim(Json.obj("id", "Q11424"))),
                                "P577", List.of(claim(Json.obj("time", "+" + f.year() + "-01-01T00:00:00Z"))),
                                "P345", List.of(claim(f.imdb())))));
            }
        }
        return entities;
    }

    private static Map<String, Object> claim(Object value) {
        return Json.obj("rank", "normal", "mainsnak", Json.obj("datavalue", Json.obj("value", value)));
    }

    /** Cues at least 24 and spread to the film's end, taking the film's lines in turn. */
    private static String srt(Film f) {
        StringBuilder out = new StringBuilder();
        int count = 24;
        long step = f.minutes() * 60_000L / count;
        for (int i = 0; i < count; i++) {
            long start = i == 0 ? 1000 : i * step;
            long end = i == count - 1 ? f.minutes() * 60_000L : start + 3000;
            out.append(i + 1).append('\n').append(time(start)).append(" --> ").append(time(end)).append('\n')
                    .append(f.lines()[i % f.lines().length]).append("\n\n");
        }
        return out.toString();
    }

    private static String time(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
