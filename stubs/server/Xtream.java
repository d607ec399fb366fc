// Stand-in for an Xtream Codes panel: player_api.php (account info and the catalogue actions),
// xmltv.php, and its stream URLs /live, /movie, /series, /timeshift (and /streaming/timeshift.php),
// with HLS playlists and segments under /hls. Credentials are checked on every request.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a panel-style API and streams from a Catalog: handle sends player_api.php to api, which
 * answers the account or one catalogue action as JSON; xmltv.php gets an XMLTV guide; timeshift
 * paths go through the archive window check; and /<kind>/<user>/<pass>/<id> paths get HLS
 * playlists, segments or generated MPEG-TS. A bad login gives 401, or auth 0 on the API.
 */
final class Xtream {
    /** Largest time zone difference allowed between a client's timeshift start and UTC (s). */
    static final long ZONE_SLACK = 14 * 3600L;
    private final Catalog catalog;

    Xtream(Catalog catalog) {
        this.catalog = catalog;
    }

    void handle(IptvServer.Request r, IptvServer server) throws IOException, InterruptedException {
        if (r.path.equals("/player_api.php")) {
            api(r);
            return;
        }
        if (r.path.equals("/xmltv.php")) {
            if (!catalog.validUser(r.param("username"), r.param("password"))) {
                IptvServer.send(r.exchange, 401, "text/plain", "Unauthorized");
            } else {
                IptvServer.send(r.exchange, 200, "application/xml; charset=utf-8", xmltv(r));
            }
            return;
        }
        if (r.path.equals("/streaming/timeshift.php")) {
            timeshift(r, r.param("username"), r.param("password"), r.param("duration"), r.param("start"),
                    r.param("stream"));
            return;
        }
        // /<kind>/<user>/<pass>/... ; segments are URL-decoded one by one.
        String[] parts = r.path.substring(1).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = IptvServer.decode(parts[i]);
        }
        if (parts.length < 4) {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
            return;
        }
        String user = parts[1];
        String pass = parts[2];
        if (parts[0].equals("timeshift") && parts.length == 6) {
            timeshift(r, user, pass, parts[3], parts[4], stripExt(parts[5]));
            return;
        }
        if (!catalog.validUser(user, pass)) {
            IptvServer.send(r.exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String prefix = r.base + "/hls/" + IptvServer.encode(user) + "/" + IptvServer.encode(pass) + "/";
        if (parts[0].equals("hls") && parts.length == 5) {
            // /hls/<user>/<pass>/<key>/media.m3u8 or /<n>.ts; key is a channel id, movie-<id> or series-<id>.
            String key = parts[3];
            Catalog.Channel live = catalog.channel(key);
            if (!exists(key) || live != null && live.refused()) {
                IptvServer.send(r.exchange, 404, "text/plain", "Not found");
            } else if (parts[4].equals("media.m3u8")) {
                IptvServer.send(r.exchange, 200, "application/vnd.apple.mpegurl",
                        Media.hlsMedia(prefix + key + "/", live != null, Media.vodSeconds(key) / Media.SEGMENT_SECONDS));
            } else if (!parts[4].matches("\\d{1,12}\\.ts")) {
                IptvServer.send(r.exchange, 404, "text/plain", "Not found");
            } else if (IptvServer.toInt(r.param("expires"), Integer.MAX_VALUE) < IptvServer.now()) {
                IptvServer.send(r.exchange, 403, "text/plain", "Token expired");
            } else {
                long segment = Long.parseLong(stripExt(parts[4]));
                java.io.OutputStream out = IptvServer.openStream(r.exchange, "video/mp2t");
                if (out != null) {
                    Media.ts(out, Media.SEGMENT_SECONDS,
                            (long) (segment * Media.SEGMENT_SECONDS * Media.FRAMES_PER_SECOND), false);
                }
            }
            return;
        }
        String id = stripExt(parts[3]);
        boolean hls = parts[3].endsWith(".m3u8");
        String key = switch (parts[0]) {
            case "live" -> id;
            case "movie" -> "movie-" + id;
            case "series" -> "series-" + id;
            default -> "";
        };
        Catalog.Channel channel = parts[0].equals("live") ? catalog.channel(id) : null;
        if (key.isEmpty() || !exists(key) || channel != null && channel.refused()) {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        } else if (hls && channel != null) {
            IptvServer.send(r.exchange, 200, "application/vnd.apple.mpegurl", Media.hlsMaster(prefix + key + "/media.m3u8"));
        } else if (hls) {
            IptvServer.send(r.exchange, 200, "application/vnd.apple.mpegurl", Media.hlsMedia(prefix + key + "/", false, Media.vodSeconds(key) / Media.SEGMENT_SECONDS));
        } else {
            double seconds = IptvServer.toInt(r.param("seconds"), channel != null ? 3600 : Media.vodSeconds(key));
            IptvServer.sendTs(r.exchange, seconds, channel != null, channel);
        }
    }

    private boolean exists(String key) {
        if (key.startsWith("movie-")) {
            return catalog.film(key.substring(6)) != null;
        }
        if (key.startsWith("series-")) {
            return catalog.episode(key.substring(7)) != null;
        }
        return catalog.channel(key) != null;
    }

    static String stripExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * An archive recording: start is "yyyy-MM-dd:HH-mm" (UTC), duration in minutes (seconds are
     * accepted too). It must lie in the channel's archive window and in the past; since clients
     * format start in their own time zone, up to 14 hours of zone difference are allowed either way.
     */
    private void timeshift(IptvServer.Request r, String user, String pass, String duration, String start, String id)
            throws IOException, InterruptedException {
        if (!catalog.validUser(user, pass)) {
            IptvServer.send(r.exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        Catalog.Channel channel = catalog.channel(id);
        long begin;
        try {
            begin = LocalDateTime.parse(start, DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"))
                    .toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            begin = -1;
        }
        long now = IptvServer.now();
        if (channel == null || channel.refused() || channel.archiveDays() <= 0 || begin < 0
                || IptvServer.toInt(duration, 0) <= 0 || begin >= now + ZONE_SLACK
                || begin < now - channel.archiveDays() * 86400L - ZONE_SLACK) {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
            return;
        }
        // Whatever duration is asked, this sends generated video as long as the seconds parameter,
        // 20 s by default, unlike a real panel, which plays the archived recording for the
        // requested span.
        IptvServer.sendTs(r.exchange, IptvServer.toInt(r.param("seconds"), 20), false);
    }

    private void api(IptvServer.Request r) throws IOException {
        String user = r.param("username");
        if (!catalog.validUser(user, r.param("password"))) {
            IptvServer.json(r.exchange, Json.obj("user_info", Json.obj("auth", 0)));
            return;
        }
        String action = r.param("action");
        Object answer = switch (action) {
            case "" -> account(r, user);
            case "get_live_categories" -> categories("live");
            case "get_vod_categories" -> categories("movie");
            case "get_series_categories" -> categories("series");
            case "get_live_streams" -> liveStreams(r);
            case "get_vod_streams" -> vodStreams(r);
            case "get_series" -> seriesList(r);
            case "get_series_info" -> seriesInfo(r);
            case "get_vod_info" -> vodInfo(r);
            case "get_short_epg" -> epg(r, false);
            case "get_simple_data_table" -> epg(r, true);
            default -> List.of();
        };
        IptvServer.json(r.exchange, answer);
    }

    private Object account(IptvServer.Request r, String user) {
        String[] account = catalog.users.get(user);
        long now = IptvServer.now();
        String host = r.base.substring("http://".length());
        String port = host.contains(":") ? host.substring(host.indexOf(':') + 1) : "80";
        return Json.obj(
                "user_info", Json.obj("username", user, "password", account[0], "message",
                        catalog.settings.getOrDefault("server_name", ""), "auth", 1, "status", account[1],
                        "exp_date", String.valueOf(catalog.loadedAt + Long.parseLong(account[2]) * 86400L),
                        "is_trial", "0", "active_cons", "0", "created_at", String.valueOf(catalog.loadedAt - 86400L),
                        "max_connections", account[3], "allowed_output_formats", List.of("m3u8", "ts")),
                "server_info", Json.obj("url", host.contains(":") ? host.substring(0, host.indexOf(':')) : host,
                        "port", port, "https_port", "", "server_protocol", "http", "rtmp_port", "", "timezone", "UTC",
                        "timestamp_now", now, "time_now", IptvServer.utc(now)));
    }

    private List<Object> categories(String kind) {
        List<Object> list = new ArrayList<>();
        for (Catalog.Category c : catalog.categories(kind)) {
            list.add(Json.obj("category_id", c.id(), "category_name", c.name(), "parent_id", 0));
        }
        return list;
    }

    private static boolean inCategory(IptvServer.Request r, String category) {
        return r.param("category_id").isEmpty() || r.param("category_id").equals(category);
    }

    private List<Object> liveStreams(IptvServer.Request r) {
        List<Object> list = new ArrayList<>();
        int num = 0;
        for (Catalog.Channel c : catalog.channels) {
            num++;
            if (inCategory(r, c.category())) {
                list.add(Json.obj("num", num, "name", c.name(), "stream_type", "live", "stream_id",
                        Integer.parseInt(c.id()), "stream_icon", r.base + "/logo/" + c.id() + ".png", "epg_channel_id",
                        c.epgId(), "added", String.valueOf(catalog.loadedAt), "category_id", c.category(),
                        "category_ids", List.of(Integer.parseInt(c.category())), "custom_sid", "",
                        "tv_archive", c.archiveDays() > 0 ? 1 : 0, "direct_source", "", "tv_archive_duration",
                        c.archiveDays()));
            }
        }
        return list;
    }

    private List<Object> vodStreams(IptvServer.Request r) {
        List<Object> list = new ArrayList<>();
        int num = 0;
        for (Catalog.Film f : catalog.films) {
            num++;
            if (inCategory(r, f.category())) {
                list.add(Json.obj("num", num, "name", f.name(), "stream_type", "movie", "stream_id",
                        Integer.parseInt(f.id()), "stream_icon", r.base + "/logo/" + f.id() + ".png", "rating", f.rating(),
                        "rating_5based", Double.parseDouble(f.rating()) / 2, "added", String.valueOf(catalog.loadedAt),
                        "category_id", f.category(), "container_extension", f.ext(), "custom_sid", "",
                        "direct_source", "", "year", f.year(), "plot", f.plot()));
            }
        }
        return list;
    }

    private Map<String, Object> seriesRow(IptvServer.Request r, int num, Catalog.Series s) {
        // Every series gets the same rating ("7", 3.5 of 5) and episode run time ("45") here,
        // where a real panel reports each series' own values.
        return Json.obj("num", num, "name", s.name(), "series_id", Integer.parseInt(s.id()), "cover",
                r.base + "/logo/" + s.id() + ".png", "plot", s.plot(), "cast", "", "director", "", "genre",
                catalog.categoryName("series", s.category()), "releaseDate", s.year() + "-01-01", "last_modified",
                String.valueOf(catalog.loadedAt), "rating", "7", "rating_5based", 3.5, "backdrop_path", List.of(),
                "youtube_trailer", "", "episode_run_time", "45", "category_id", s.category());
    }

    private List<Object> seriesList(IptvServer.Request r) {
        List<Object> list = new ArrayList<>();
        int num = 0;
        for (Catalog.Series s : catalog.series) {
            num++;
            if (inCategory(r, s.category())) {
                list.add(seriesRow(r, num, s));
            }
        }
        return list;
    }

    private Object seriesInfo(IptvServer.Request r) {
        Catalog.Series s = catalog.seriesById(r.param("series_id"));
        if (s == null) {
            return List.of();
        }
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> episodes = new LinkedHashMap<>();
        for (Catalog.Episode e : catalog.episodes(s.id(), -1)) {
            @SuppressWarnings("unchecked")
            List<Object> season = (List<Object>) episodes.computeIfAbsent(String.valueOf(e.season()), k -> {
                seasons.add(Json.obj("season_number", e.season(), "name", "Season " + e.season(), "episode_count",
                        catalog.episodes(s.id(), e.season()).size(), "cover", r.base + "/logo/" + s.id() + ".png",
                        "air_date", s.year() + "-01-01"));
                return new ArrayList<>();
            });
            season.add(Json.obj("id", e.id(), "episode_num", e.episode(), "title", e.title(), "container_extension",
                    e.ext(), "season", e.season(), "added", String.valueOf(catalog.loadedAt), "custom_sid", "",
                    "direct_source", "", "info", Json.obj("duration_secs", e.minutes() * 60, "duration",
                            String.format("%02d:%02d:00", e.minutes() / 60, e.minutes() % 60), "plot", e.title(),
                            "movie_image", r.base + "/logo/" + e.id() + ".png")));
        }
        Map<String, Object> info = seriesRow(r, 1, s);
        info.remove("num");
        return Json.obj("seasons", seasons, "info", info, "episodes", episodes);
    }

    private Object vodInfo(IptvServer.Request r) {
        Catalog.Film f = catalog.film(r.param("vod_id"));
        if (f == null) {
            return Json.obj("info", List.of(), "movie_data", List.of());
        }
        return Json.obj(
                "info", Json.obj("name", f.name(), "movie_image", r.base + "/logo/" + f.id() + ".png", "plot", f.plot(),
                        "releasedate", f.year() + "-01-01", "year", f.year(), "duration_secs", f.minutes() * 60,
                        "duration", String.format("%02d:%02d:00", f.minutes() / 60, f.minutes() % 60), "rating",
                        f.rating(), "genre", catalog.categoryName("movie", f.category()), "cast", "", "director", ""),
                "movie_data", Json.obj("stream_id", Integer.parseInt(f.id()), "name", f.name(), "added",
                        String.valueOf(catalog.loadedAt), "category_id", f.category(), "container_extension", f.ext(),
                        "custom_sid", "", "direct_source", ""));
    }

    /** Short EPG: the current and next programmes (limit, default 4). Table: the archive window and a day ahead. */
    private Object epg(IptvServer.Request r, boolean table) {
        Catalog.Channel c = catalog.channel(r.param("stream_id"));
        List<Object> rows = new ArrayList<>();
        if (c != null) {
            long now = IptvServer.now();
            long from = table ? now - Math.max(1, c.archiveDays()) * 86400L : now;
            int limit = table ? Integer.MAX_VALUE : IptvServer.toInt(r.param("limit"), 4);
            for (Catalog.Programme p : catalog.programmes(c, from, now + 86400L)) {
                if (rows.size() >= limit) {
                    break;
                }
                Map<String, Object> row = Json.obj("id", p.id(), "epg_id", c.id(), "title", b64(p.title()), "lang",
                        "en", "start", IptvServer.utc(p.start()), "end", IptvServer.utc(p.stop()), "description",
                        b64(p.description()), "channel_id", c.epgId(), "start_timestamp", String.valueOf(p.start()),
                        "stop_timestamp", String.valueOf(p.stop()));
                if (table) {
                    row.put("now_playing", p.start() <= now && now < p.stop() ? 1 : 0);
                    row.put("has_archive", c.archiveDays() > 0 && p.start() < now
                            && p.start() >= now - c.archiveDays() * 86400L ? 1 : 0);
                }
                rows.add(row);
            }
        }
        return Json.obj("epg_listings", rows);
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String xmltv(IptvServer.Request r) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"")
                .append(xml(catalog.settings.getOrDefault("server_name", ""))).append("\">\n");
        for (Catalog.Channel c : catalog.channels) {
            xml.append("  <channel id=\"").append(xml(c.epgId())).append("\"><display-name>").append(xml(c.name()))
                    .append("</display-name><icon src=\"").append(r.base).append("/logo/").append(c.id())
                    .append(".png\"/></channel>\n");
        }
        long now = IptvServer.now();
        for (Catalog.Channel c : catalog.channels) {
            for (Catalog.Programme p : catalog.programmes(c, now - Math.max(1, c.archiveDays()) * 86400L, now + 86400L)) {
                xml.append("  <programme start=\"").append(LocalDateTime.ofEpochSecond(p.start(), 0, ZoneOffset.UTC)
                                .format(format)).append(" +0000\" stop=\"")
                        .append(LocalDateTime.ofEpochSecond(p.stop(), 0, ZoneOffset.UTC).format(format))
                        .append(" +0000\" channel=\"").append(xml(c.epgId())).append("\"><title>").append(xml(p.title()))
                        .append("</title><desc>").append(xml(p.description())).append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
