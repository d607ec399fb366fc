// Stand-in for an IPTV provider's database (accounts, categories, live channels, films, series,
// episodes, EPG and radio stations), read from the small tab-separated files in the data folder.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an IPTV catalogue from tab-separated files into in-memory lists and maps, then answers
 * account checks, id lookups, category listings and EPG queries. The constructor reads each file
 * once through rows, and a bad number, a short row or an unknown account row aborts loading.
 * Single-item lookups scan their list and return the first match or null. Programmes are never
 * stored: programmes lays each channel's daily slots onto the UTC days a window touches, and
 * programme(id) splits "<channel id>_<start>" and rebuilds the one programme starting at that
 * second.
 */
final class Catalog {
    record Category(String kind, String id, String name) {
    }

    record Channel(String id, String category, String name, String epgId, int archiveDays, boolean refused,
            String stream) {
    }

    record Film(String id, String category, String name, String year, String ext, int minutes, String rating,
                String plot) {
    }

    record Series(String id, String category, String name, String year, String plot) {
    }

    record Episode(String id, String series, int season, int episode, String title, String ext, int minutes) {
    }

    record Slot(String epgId, LocalTime start, int minutes, String title, String description) {
    }

    /** One programme on one day; id is "<channel id>_<start epoch seconds>". */
    record Programme(Channel channel, long start, long stop, String title, String description) {
        String id() {
            return channel.id() + "_" + start;
        }
    }

    record Station(String id, String name, String countryCode, String country, String tags, String codec,
                   int bitrate, int votes, int clicks, String state) {
    }

    /** A fixed station's own stream server: the path that answers its stream. */
    record Stream(String path, String name, int bitrate) {
    }

    final Map<String, String[]> users = new LinkedHashMap<>(); // username -> {password, status, days, max}
    final Map<String, String> macs = new LinkedHashMap<>(); // upper-case MAC -> account name
    final Map<String, String> settings = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Film> films = new ArrayList<>();
    final List<Series> series = new ArrayList<>();
    final List<Episode> episodes = new ArrayList<>();
    final List<Slot> slots = new ArrayList<>();
    final List<Station> stations = new ArrayList<>();
    final Map<String, Stream> streams = new LinkedHashMap<>();
    /** When the catalogue was loaded (epoch seconds), used as the "added" date of every item. */
    final long loadedAt = System.currentTimeMillis() / 1000L;

    Catalog(Path dir) throws IOException {
        // Rows are dispatched on their first column; xtream rows need six fields and setting rows
        // three, or indexing throws. A mac row's account name is optional and defaults to "".
        for (String[] r : rows(dir, "accounts.tsv")) {
            switch (r[0]) {
                case "xtream" -> users.put(r[1], new String[]{r[2], r[3], r[4], r[5]});
                case "mac" -> macs.put(r[1].toUpperCase(), r.length > 2 ? r[2] : "");
                case "setting" -> settings.put(r[1], r[2]);
                default -> throw new IOException("Unknown account row " + r[0]);
            }
        }
        for (String[] r : rows(dir, "categories.tsv")) {
            categories.add(new Category(r[0], r[1], r[2]));
        }
        for (String[] r : rows(dir, "channels.tsv")) {
            // refused is true only when the sixth column is exactly "refused", and the same column
            // is kept as stream, so a refused channel's stream is that word.
            channels.add(new Channel(r[0], r[1], r[2], r[3], Integer.parseInt(r[4]), "refused".equals(r[5]),
                    r[5]));
        }
        for (String[] r : rows(dir, "films.tsv")) {
            films.add(new Film(r[0], r[1], r[2], r[3], r[4], Integer.parseInt(r[5]), r[6], r[7]));
        }
        for (String[] r : rows(dir, "series.tsv")) {
            series.add(new Series(r[0], r[1], r[2], r[3], r[4]));
        }
        for (String[] r : rows(dir, "episodes.tsv")) {
            episodes.add(new Episode(r[0], r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]), r[4], r[5],
                    Integer.parseInt(r[6])));
        }
        for (String[] r : rows(dir, "epg.tsv")) {
            // LocalTime.parse expects ISO text such as "06:30"; anything else throws out of the
            // constructor.
            slots.add(new Slot(r[0], LocalTime.parse(r[1]), Integer.parseInt(r[2]), r[3], r[4]));
        }
        for (String[] r : rows(dir, "radio.tsv")) {
            stations.add(new Station(r[0], r[1], r[2], r[3], r[4], r[5], Integer.parseInt(r[6]),
                    Integer.parseInt(r[7]), Integer.parseInt(r[8]), r[9]));
        }
        for (String[] r : rows(dir, "streams.tsv")) {
            // Keyed by path, so a repeated path replaces the earlier stream and keeps its first
            // position in the map.
            streams.put(r[0], new Stream(r[0], r[1], Integer.parseInt(r[2])));
        }
    }

    private static List<String[]> rows(Path dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // Every file is required; a missing one fails the whole load with an IOException.
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            // Only lines whose very first character is "#" count as comments; whitespace-only
            // lines are skipped too.
            if (!line.isBlank() && !line.startsWith("#")) {
                // The -1 limit keeps trailing empty fields, so "a\tb\t" gives three fields and an
                // empty last column can still be indexed.
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    int setting(String name, int fallback) {
        try {
            // A missing setting parses "" and falls back; so do "abc" and " 5", since parseInt
            // does not trim.
            return Integer.parseInt(settings.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    boolean validUser(String user, String pass) {
        // A null or unknown user gives false; the password must match exactly, case included.
        String[] account = user == null ? null : users.get(user);
        return account != null && account[0].equals(pass);
    }

    List<Category> categories(String kind) {
        return categories.stream().filter(c -> c.kind().equals(kind)).toList();
    }

    Channel channel(String id) {
        return channels.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    Film film(String id) {
        return films.stream().filter(f -> f.id().equals(id)).findFirst().orElse(null);
    }

    Series seriesById(String id) {
        return series.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
    }

    Episode episode(String id) {
        return episodes.stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
    }

    List<Episode> episodes(String seriesId, int season) {
        // A negative season, e.g. -1, returns every season of the series.
        return episodes.stream().filter(e -> e.series().equals(seriesId) && (season < 0 || e.season() == season))
                .toList();
    }

    String categoryName(String kind, String id) {
        // Gives "" rather than null when no category of this kind has the id.
        return categories(kind).stream().filter(c -> c.id().equals(id)).map(Category::name).findFirst().orElse("");
    }

    /**
     * The channel's programmes overlapping [from, to) (epoch seconds), built from its daily
     * schedule on each UTC day involved.
     */
    List<Programme> programmes(Channel channel, long from, long to) {
        List<Programme> list = new ArrayList<>();
        // Starts a day before from because a slot begun the previous day can run past midnight: a
        // 22:00 slot of 180 minutes stops at 01:00 and overlaps a window from 00:30.
        LocalDate day = Instant.ofEpochSecond(from).atZone(ZoneOffset.UTC).toLocalDate().minusDays(1);
        LocalDate last = Instant.ofEpochSecond(to).atZone(ZoneOffset.UTC).toLocalDate();
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            for (Slot slot : slots) {
                if (!slot.epgId().equals(channel.epgId())) {
                    continue;
                }
                long start = day.atTime(slot.start()).toEpochSecond(ZoneOffset.UTC);
                long stop = start + slot.minutes() * 60L;
                // Half-open overlap: a programme stopping exactly at from, or starting exactly at
                // to, is left out.
                if (stop > from && start < to) {
                    list.add(new Programme(channel, start, stop, slot.title(), slot.description()));
                }
            }
        }
        // Slots come in file order for each day, so the list is sorted by start time.
        list.sort((a, b) -> Long.compare(a.start(), b.start()));
        return list;
    }

    /** The programme with this id ("<channel id>_<start>"), or null. */
    Programme programme(String id) {
        // lastIndexOf lets channel ids contain underscores: "a_b_600" gives channel "a_b" and
        // start 600.
        int cut = id == null ? -1 : id.lastIndexOf('_');
        // -1 covers a null id or one with no underscore; 0 means an empty channel id.
        if (cut <= 0) {
            return null;
        }
        Channel channel = channel(id.substring(0, cut));
        try {
            long start = Long.parseLong(id.substring(cut + 1));
            if (channel != null) {
                // The one-second window returns every programme running at start, including ones
                // that began earlier, so only an exact start match is returned.
                for (Programme p : programmes(channel, start, start + 1)) {
                    if (p.start() == start) {
                        return p;
                    }
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }
}
