// Part of the local replacement server (stubs/server): stands in for the web services the app's
// assistant and translator call, which can't be had for tests: the Open-Meteo geocoder
// (geocoding-api.open-meteo.com/v1/search), forecast (api.open-meteo.com/v1/forecast) and marine
// API (marine-api.open-meteo.com/v1/marine), the Gutendex book index (gutendex.com/books/) with the
// book texts it links to (data/books.tsv), DuckDuckGo's instant answers (api.duckduckgo.com/?format=json,
// about the places and books above), YouTube's search page (www.youtube.com/results: a video of each
// book above that a word of the query names, in the page's videoRenderer form), and the Google (translate.googleapis.com
// /translate_a/single) and MyMemory (api.mymemory.translated.net/get) translators. Reach them
// through HostRouting. Places come from data/cities.tsv; the weather is computed from the
// coordinates; a "translation" is a deterministic rendering of the text sent: each sentence is
// prefixed with the target language code in brackets ("[en] Postavke"); text with no word to
// translate comes back unchanged.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Web {
    record City(String name, String country, double lat, double lon) {
    }

    record Book(String id, String title, String author, String text) {
    }

    private final List<City> cities = new ArrayList<>();
    private final List<Book> books = new ArrayList<>();

    Web(Path dataDir) throws IOException {
        Path file = dataDir.resolve("cities.tsv");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 4) {
                    continue;
                }
                cities.add(new City(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
            }
        }
        Path bookFile = dataDir.resolve("books.tsv");
        if (Files.exists(bookFile)) {
            for (String line : Files.readAllLines(bookFile)) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length >= 4) {
                    books.add(new Book(f[0], f[1], f[2], f[3]));
                }
            }
        }
    }

    static boolean handles(String path) {
        return path.equals("/v1/search") || path.equals("/v1/forecast") || path.equals("/v1/marine")
                || path.equals("/translate_a/single") || path.equals("/get") || path.startsWith("/books/")
                || path.equals("/results");
    }

    static boolean handles(IptvServer.Request r) {
        return handles(r.path) || r.path.equals("/") && r.param("format").equals("json");
    }

    void handle(IptvServer.Request r) throws IOException {
        switch (r.path) {
            case "/v1/search" -> IptvServer.json(r.exchange, Json.obj("results", geocode(r.param("name"))));
            case "/v1/forecast" -> forecast(r);
            case "/" -> IptvServer.json(r.exchange, Json.obj("AbstractText", instantAnswer(r.param("q")),
                    "Answer", "", "RelatedTopics", List.of()));
            case "/books/" -> {
                // Books whose title or author holds every word searched.
                List<Object> results = new ArrayList<>();
                for (Book b : books) {
                    String hay = (b.title() + " " + b.author()).toLowerCase(Locale.ROOT);
                    boolean all = !r.param("search").isBlank();
                    for (String word : r.param("search").toLowerCase(Locale.ROOT).split("\\s+")) {
                        all &= hay.contains(word);
                    }
                    if (all) {
                        results.add(Json.obj("id", Integer.parseInt(b.id()), "title", b.title(),
                                "authors", List.of(Json.obj("name", b.author())),
                                "formats", Json.obj("text/plain; charset=utf-8", r.base + "/books/" + b.id() + ".txt")));
                    }
                }
                IptvServer.json(r.exchange, Json.obj("count", results.size(), "results", results));
            }
            case "/results" -> {
                StringBuilder page = new StringBuilder("<html><script>var ytInitialData = {\"contents\":[");
                for (Book b : books) {
                    if (names(r.param("search_query"), b)) {
                        page.append("{\"videoRenderer\":{\"videoId\":\"").append(String.format(Locale.ROOT, "bk%09d", Integer.parseInt(b.id())))
                                .append("\",\"title\":{\"runs\":[{\"text\":\"").append((b.title() + " (audiobook)").replace("\"", "\\\""))
                                .append("\"}]}}},");
                    }
                }
                IptvServer.send(r.exchange, 200, "text/html; charset=utf-8", page.append("{}]};</script></html>").toString());
            }
            case "/v1/marine" -> IptvServer.json(r.exchange, Json.obj("current",
                    Json.obj("sea_surface_temperature", Math.round((30 - lat(r) / 3) * 10) / 10.0)));
            case "/translate_a/single" -> {
                List<Object> segments = new ArrayList<>();
                for (String sentence : r.param("q").split("(?<=[.!?])\\s+")) {
                    segments.add(List.of(render(r.param("tl"), sentence), sentence));
                }
                IptvServer.json(r.exchange, java.util.Arrays.asList(segments, null, "hr"));
            }
            case "/get" -> {
                String[] pair = r.param("langpair").split("\\|");
                String lang = pair.length > 1 ? pair[1] : "en";
                IptvServer.json(r.exchange, Json.obj("responseData",
                        Json.obj("translatedText", render(lang, r.param("q")), "match", 1), "responseStatus", 200));
            }
            default -> {
                Book book = books.stream().filter(b -> r.path.equals("/books/" + b.id() + ".txt")).findFirst().orElse(null);
                if (book == null) {
                    IptvServer.send(r.exchange, 404, "text/plain", "Not found");
                } else {
                    IptvServer.send(r.exchange, 200, "text/plain; charset=utf-8", book.title() + "\n\n" + book.text() + "\n");
                }
            }
        }
    }

    /** Whether a word of the query (4 letters or more) is in the book's title or author. */
    private static boolean names(String query, Book b) {
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 4 && (b.title() + " " + b.author()).toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** About the first place or book that a word of the question (4 letters or more) names; else "". */
    private String instantAnswer(String question) {
        for (String word : question.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() < 4) {
                continue;
            }
            for (City c : cities) {
                if (word.startsWith(c.name().toLowerCase(Locale.ROOT))) {
                    return c.name() + " is a place in " + c.country() + " at " + c.lat() + "° N, " + c.lon() + "° E.";
                }
            }
            for (Book b : books) {
                if ((b.title() + " " + b.author()).toLowerCase(Locale.ROOT).contains(word)) {
                    return b.title() + " is a book by " + b.author() + ". " + b.text().split("(?<=\\.)\\s")[0];
                }
            }
        }
        return "";
    }

    /** Places whose name starts the query or that the query starts (at least 3 letters), best first. */
    private List<Object> geocode(String name) {
        String q = name.trim().toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<>();
        for (City c : cities) {
            String n = c.name().toLowerCase(Locale.ROOT);
            if (q.length() >= 3 && (q.startsWith(n) || n.startsWith(q))) {
                results.add(Json.obj("name", c.name(), "latitude", c.lat(), "longitude", c.lon(),
                        "country_code", c.country()));
            }
        }
        return results;
    }

    /** Current weather and three days: warmer to the south, the sky from the longitude. */
    private void forecast(IptvServer.Request r) throws IOException {
        double lat = lat(r);
        double lon = parse(r.param("longitude"));
        double now = Math.round((36 - lat / 2) * 10) / 10.0;
        int code = new int[] {0, 2, 3, 61}[(int) Math.abs(Math.floor(lon)) % 4];
        List<Object> max = new ArrayList<>();
        List<Object> min = new ArrayList<>();
        List<Object> codes = new ArrayList<>();
        for (int day = 0; day < 3; day++) {
            max.add(now + 4 + day);
            min.add(now - 6 + day);
            codes.add(new int[] {0, 2, 3, 61}[((int) Math.abs(Math.floor(lon)) + day) % 4]);
        }
        Map<String, Object> daily = Json.obj("weather_code", codes, "temperature_2m_max", max, "temperature_2m_min", min);
        IptvServer.json(r.exchange, Json.obj("latitude", lat, "longitude", lon,
                "current", Json.obj("temperature_2m", now, "weather_code", code), "daily", daily));
    }

    private static double lat(IptvServer.Request r) {
        return parse(r.param("latitude"));
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text with no word in it (no two letters in a row, e.g. "00:1A:79:") comes back as it is. */
    private static String render(String lang, String text) {
        return !text.matches("(?s).*\\p{L}\\p{L}.*") ? text : "[" + lang + "] " + text;
    }
}
