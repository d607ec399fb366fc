// Stand-in for the radio station directory (a Radio-Browser-style /json/stations/search API) and
// the stations' stream servers: the search is filtered and ordered by the query's parameters, and
// each station's stream URL points back at this server (/radio/<id>.mp3). The fixed stations'
// own stream servers (data/streams.tsv, e.g. stream.leftor.com and cmr-hosting.com through
// HostRouting) are answered at their paths.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the station search with rows whose url and url_resolved point back at this server's
 * /radio/ paths, then serves those paths. A station's .m3u playlist names its .mp3 path, and the
 * .mp3 path sends audio through Media.mp3 for the seconds parameter (default 3600). Only stations
 * in state ok are served, while the fixed paths in catalog.streams are answered whatever the
 * stations' state.
 */
final class Radio {
    private final Catalog catalog;

    Radio(Catalog catalog) {
        this.catalog = catalog;
    }

    void handle(IptvServer.Request r, IptvServer server) throws IOException, InterruptedException {
        if (r.path.equals("/json/stations/search") || r.path.equals("/json/stations")) {
            IptvServer.json(r.exchange, search(r));
            return;
        }
        Catalog.Stream fixed = catalog.streams.get(r.path);
        if (fixed != null) {
            stream(r, fixed.name(), fixed.bitrate());
            return;
        }
        // /radio/<id>.mp3 (the stream) or /radio/<id>.m3u (the station's playlist URL)
        String file = r.path.substring("/radio/".length());
        Catalog.Station station = catalog.stations.stream()
                .filter(s -> s.id().equals(Xtream.stripExt(file))).findFirst().orElse(null);
        if (station == null || !station.state().equals("ok")) {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        } else if (file.endsWith(".m3u")) {
            IptvServer.send(r.exchange, 200, "audio/x-mpegurl",
                    "#EXTM3U\n#EXTINF:-1," + station.name() + "\n" + r.base + "/radio/" + station.id() + ".mp3\n");
        } else if (file.endsWith(".mp3")) {
            stream(r, station.name(), station.bitrate());
        } else {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        }
    }

    private static void stream(IptvServer.Request r, String name, int bitrate) throws IOException, InterruptedException {
        r.exchange.getResponseHeaders().set("icy-name", name);
        r.exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
        java.io.OutputStream out = IptvServer.openStream(r.exchange, "audio/mpeg");
        if (out != null) {
            Media.mp3(out, IptvServer.toInt(r.param("seconds"), 3600), true);
        }
    }

    private static boolean has(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static List<String> tags(Catalog.Station s) {
        return Arrays.stream(s.tags().split(",")).map(t -> t.trim().toLowerCase(Locale.ROOT)).toList();
    }

    /**
     * name, country, tag: case-insensitive substring (exact with nameExact/countryExact/tagExact);
     * countrycode, codec: exact; tagList: every listed tag present; hidebroken drops stations whose
     * last check failed; order (name, votes, clickcount, bitrate, country, countrycode, codec, tags)
     * with reverse; then offset and limit.
     */
    private List<Object> search(IptvServer.Request r) {
        List<Catalog.Station> list = new ArrayList<>();
        boolean nameExact = "true".equals(r.param("nameExact"));
        boolean countryExact = "true".equals(r.param("countryExact"));
        boolean tagExact = "true".equals(r.param("tagExact"));
        for (Catalog.Station s : catalog.stations) {
            String name = r.param("name");
            String country = r.param("country");
            String tag = r.param("tag");
            String code = r.param("countrycode");
            String codec = r.param("codec");
            if (!name.isEmpty() && !(nameExact ? s.name().equalsIgnoreCase(name) : has(s.name(), name))
                    || !country.isEmpty() && !(countryExact ? s.country().equalsIgnoreCase(country) : has(s.country(), country))
                    || !tag.isEmpty() && !(tagExact ? tags(s).contains(tag.toLowerCase(Locale.ROOT)) : has(s.tags(), tag))
                    || !code.isEmpty() && !s.countryCode().equalsIgnoreCase(code)
                    || !codec.isEmpty() && !s.codec().equalsIgnoreCase(codec)
                    || "true".equals(r.param("hidebroken")) && s.state().equals("broken")) {
                continue;
            }
            if (!r.param("tagList").isEmpty() && !Arrays.stream(r.param("tagList").split(","))
                    .allMatch(t -> tags(s).contains(t.trim().toLowerCase(Locale.ROOT)))) {
                continue;
            }
            list.add(s);
        }
        Comparator<Catalog.Station> order = switch (r.param("order")) {
            case "votes" -> Comparator.comparingInt(Catalog.Station::votes);
            case "clickcount" -> Comparator.comparingInt(Catalog.Station::clicks);
            case "bitrate" -> Comparator.comparingInt(Catalog.Station::bitrate);
            case "country" -> Comparator.comparing(Catalog.Station::country, String.CASE_INSENSITIVE_ORDER);
            case "countrycode" -> Comparator.comparing(Catalog.Station::countryCode);
            case "codec" -> Comparator.comparing(Catalog.Station::codec);
            case "tags" -> Comparator.comparing(Catalog.Station::tags);
            // Any other order value, such as random, falls back to name order, whereas
            // Radio-Browser accepts further orders, random among them.
            default -> Comparator.comparing(Catalog.Station::name, String.CASE_INSENSITIVE_ORDER);
        };
        list.sort("true".equals(r.param("reverse")) ? order.reversed() : order);
        int offset = Math.max(0, IptvServer.toInt(r.param("offset"), 0));
        int limit = Math.max(0, IptvServer.toInt(r.param("limit"), 100000));
        List<Object> rows = new ArrayList<>();
        int end = (int) Math.min(list.size(), (long) offset + limit);
        for (Catalog.Station s : list.subList(Math.min(offset, end), end)) {
            // The UUID is built from the numeric station id rather than being a per-station UUID
            // as on Radio-Browser.
            String uuid = String.format("00000000-0000-4000-8000-%012d", Integer.parseInt(s.id()));
            // Homepage, state and language are always empty and hls always 0, unlike
            // Radio-Browser, which reports each station's own values.
            Map<String, Object> row = Json.obj("changeuuid", uuid, "stationuuid", uuid, "name", s.name(),
                    "url", r.base + "/radio/" + s.id() + ".m3u", "url_resolved", r.base + "/radio/" + s.id() + ".mp3",
                    "homepage", "", "favicon", r.base + "/logo/radio" + s.id() + ".png", "tags", s.tags(),
                    "country", s.country(), "countrycode", s.countryCode(), "state", "", "language", "",
                    "votes", s.votes(), "codec", s.codec(), "bitrate", s.bitrate(), "hls", 0,
                    "lastcheckok", s.state().equals("broken") ? 0 : 1, "clickcount", s.clicks());
            rows.add(row);
        }
        return rows;
    }
}
