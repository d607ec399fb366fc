// Stand-in for a Stalker/MAG middleware portal (portal.php / server/load.php): the STB handshake
// and profile, live genres and channel lists (paged), links for live, archive and VOD (films and
// series with seasons and episodes), EPG, and the /play/ stream URLs its links point to. The MAC
// comes in the "Cookie: mac=..." header; after the handshake the token is required as
// "Authorization: Bearer <token>".
package server;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the portal's JSON calls after a handshake and serves the /play/ streams its links name.
 * The handshake stores a token-to-MAC entry in sessions. Each later call must carry that token as
 * a bearer, and its MAC must either match the stored one or be absent. A box outside catalog.macs
 * gets only the blocked profile. Each create_link answer carries a play_token entered in
 * playTokens, and play() checks it against the mac parameter before streaming, so a /play/ URL
 * works only after a create_link on the same Portal instance.
 */
final class Portal {
    static final Set<String> PATHS = Set.of("/portal.php", "/c/portal.php", "/client/portal.php",
            "/client/server/load.php", "/stalker_portal/server/load.php", "/server/load.php", "/magLoad.php",
            "/client/magLoad.php", "/stalker_portal/c/portal.php");

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    /** token -> MAC of the session the handshake opened. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** play_token -> MAC, issued with each link. */
    private final Map<String, String> playTokens = new ConcurrentHashMap<>();

    Portal(Catalog catalog) {
        this.catalog = catalog;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    private static String cookieMac(IptvServer.Request r) {
        for (String part : r.header("Cookie").split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("mac")) {
                return IptvServer.decode(pair[1]).trim().toUpperCase(Locale.ROOT);
            }
        }
        return r.param("mac").trim().toUpperCase(Locale.ROOT);
    }

    void handle(IptvServer.Request r, IptvServer server) throws IOException, InterruptedException {
        if (r.path.startsWith("/play/")) {
            play(r);
            return;
        }
        String type = r.param("type").toLowerCase(Locale.ROOT);
        String action = r.param("action");
        String mac = cookieMac(r);
        if (type.equals("stb") && action.equals("handshake")) {
            // Portals hand out a token to any box; whether the MAC is known shows from get_profile on.
            String token = hex(16);
            String rnd = hex(20).toLowerCase(Locale.ROOT);
            sessions.put(token, mac);
            reply(r, Json.obj("token", token, "random", rnd, "not_valid", 0));
            return;
        }
        String authorization = r.header("Authorization");
        String token = authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : "";
        String sessionMac = sessions.get(token);
        if (sessionMac == null || !mac.isEmpty() && !mac.equals(sessionMac)) {
            IptvServer.send(r.exchange, 401, "text/plain", "Authorization failed.");
            return;
        }
        mac = sessionMac;
        boolean known = catalog.macs.containsKey(mac);
        if (type.equals("stb") && action.equals("get_profile")) {
            reply(r, known ? profile(mac) : Json.obj("id", null, "name", null, "mac", mac, "status", 1,
                    "block_msg", "Your STB is not registered on this portal (MAC " + mac + ")."));
            return;
        }
        if (!known) {
            IptvServer.send(r.exchange, 401, "text/plain", "Authorization failed.");
            return;
        }
        Object js = switch (type + "/" + action) {
            // The end date is fixed at a year after the catalog loaded, the same for every box,
            // where a live portal reports the account's own billing date.
            case "account_info/get_main_info" -> Json.obj("mac", mac, "phone", "", "fname", catalog.macs.get(mac),
                    "end_date", IptvServer.utc(catalog.loadedAt + 365L * 86400L));
            // Always reports zero messages, unlike a live portal, which delivers the events queued
            // for the box.
            case "watchdog/get_events" -> Json.obj("data", Json.obj("msgs", 0, "additional_services_on", "1"));
            case "itv/get_genres" -> genres("live");
            case "itv/get_all_channels" -> channels(r, false);
            case "itv/get_ordered_list" -> channels(r, true);
            case "itv/create_link" -> liveLink(r, mac);
            case "tv_archive/create_link" -> archiveLink(r, mac);
            case "itv/get_short_epg" -> shortEpg(r);
            case "itv/get_epg_info" -> epgInfo(r);
            case "epg/get_simple_data_table", "itv/get_simple_data_table" -> dataTable(r);
            case "vod/get_categories" -> genres("vod");
            case "series/get_categories" -> genres("series");
            case "vod/get_ordered_list", "series/get_ordered_list" -> vodList(r, type.equals("series"));
            case "vod/create_link", "series/create_link" -> vodLink(r, mac);
            default -> List.of();
        };
        reply(r, js);
    }

    private static void reply(IptvServer.Request r, Object js) throws IOException {
        IptvServer.send(r.exchange, 200, "text/javascript; charset=utf-8", Json.write(Json.obj("js", js)));
    }

    /**
     * The box type, locale, UTC time zone, three archive days, empty play_token and expiry are
     * fixed here rather than taken from the account as on a live portal.
     */
    private Map<String, Object> profile(String mac) {
        return Json.obj("id", String.valueOf(List.copyOf(catalog.macs.keySet()).indexOf(mac) + 1),
                "name", catalog.macs.get(mac), "mac", mac, "status", 0, "blocked", "0", "stb_type", "MAG250",
                "locale", "en_GB.utf8", "timezone", "UTC", "watchdog_timeout", 120, "tv_archive_days", 3,
                "play_token", "", "expire_billing_date", IptvServer.utc(catalog.loadedAt + 365L * 86400L));
    }

    private List<Object> genres(String kind) {
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("id", "*", "title", "All", "alias", "*", "censored", 0));
        for (Catalog.Category c : catalog.categories) {
            boolean wanted = kind.equals("live") ? c.kind().equals("live")
                    : kind.equals("series") ? c.kind().equals("series") : !c.kind().equals("live");
            if (wanted) {
                list.add(Json.obj("id", c.id(), "title", c.name(), "alias", c.name().toLowerCase(Locale.ROOT),
                        "censored", 0));
            }
        }
        return list;
    }

    /** A page of items in the portal's list envelope; p starts at 1 (0 counts as 1). */
    private Map<String, Object> paged(IptvServer.Request r, List<Object> rows, boolean paging) {
        int size = paging ? catalog.setting("portal_page_size", 14) : Math.max(1, rows.size());
        int page = Math.max(1, IptvServer.toInt(r.param("p"), 1));
        return Json.obj("total_items", rows.size(), "max_page_items", size, "selected_item", 0,
                "cur_page", paging ? page : 0, "data", paging ? IptvServer.page(rows, page, size) : rows);
    }

    private Map<String, Object> channels(IptvServer.Request r, boolean paging) {
        String genre = r.param("genre");
        List<Object> rows = new ArrayList<>();
        List<Catalog.Channel> list = new ArrayList<>(catalog.channels);
        if (r.param("sortby").equals("name")) {
            list.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        }
        for (Catalog.Channel c : list) {
            if (genre.isEmpty() || genre.equals("*") || genre.equals(c.category())) {
                int number = catalog.channels.indexOf(c) + 1;
                rows.add(Json.obj("id", c.id(), "name", c.name(), "number", String.valueOf(number),
                        "cmd", "ffmpeg http://localhost/ch/" + c.id() + "_", "tv_genre_id", c.category(),
                        "logo", r.base + "/logo/" + c.id() + ".png", "xmltv_id", c.epgId(),
                        "tv_archive", c.archiveDays() > 0 ? 1 : 0, "archive", c.archiveDays() > 0 ? 1 : 0,
                        "tv_archive_duration", c.archiveDays() * 24, "allow_timeshift", 0, "status", 1,
                        "censored", 0, "use_http_tmp_link", 1));
            }
        }
        return paged(r, rows, paging);
    }

    private String playUrl(IptvServer.Request r, String mac, String script, String query) {
        String playToken = hex(8);
        playTokens.put(playToken, mac);
        return "ffmpeg " + r.base + "/play/" + script + "?mac=" + IptvServer.encode(mac) + "&" + query
                + "&play_token=" + playToken;
    }

    private static Map<String, Object> link(String cmd, String error) {
        return Json.obj("id", "", "cmd", cmd, "streamer_id", 0, "link_id", 0, "load", 0, "error", error);
    }

    private Map<String, Object> liveLink(IptvServer.Request r, String mac) {
        Matcher m = Pattern.compile("/ch/(\\d+)").matcher(r.param("cmd"));
        Catalog.Channel c = m.find() ? catalog.channel(m.group(1)) : null;
        if (c == null) {
            return link("", "nothing_to_play");
        }
        return link(playUrl(r, mac, "live.php", "stream=" + c.id() + "&extension=ts"), "");
    }

    private Map<String, Object> archiveLink(IptvServer.Request r, String mac) {
        Matcher m = Pattern.compile("/media/([^/ ]+)\\.mpg").matcher(r.param("cmd"));
        Catalog.Programme p = m.find() ? catalog.programme(m.group(1)) : null;
        if (p == null || !inArchive(p)) {
            return link("", "nothing_to_play");
        }
        return link(playUrl(r, mac, "archive.php", "program=" + p.id()), "");
    }

    private static boolean inArchive(Catalog.Programme p) {
        long now = IptvServer.now();
        int days = p.channel().archiveDays();
        return days > 0 && p.start() < now && p.start() >= now - days * 86400L;
    }

    private Map<String, Object> epgRow(Catalog.Programme p) {
        return Json.obj("id", p.id(), "ch_id", p.channel().id(), "time", IptvServer.utc(p.start()),
                "time_to", IptvServer.utc(p.stop()), "duration", p.stop() - p.start(), "name", p.title(),
                "descr", p.description(), "real_id", p.id(), "category", "", "start_timestamp", p.start(),
                "stop_timestamp", p.stop(), "t_time", IptvServer.utc(p.start()).substring(11, 16),
                "t_time_to", IptvServer.utc(p.stop()).substring(11, 16), "mark_archive", inArchive(p) ? 1 : 0,
                "mark_memo", 0);
    }

    private Object shortEpg(IptvServer.Request r) {
        Catalog.Channel c = catalog.channel(r.param("ch_id"));
        List<Object> rows = new ArrayList<>();
        if (c != null) {
            int size = IptvServer.toInt(r.param("size"), 4);
            long now = IptvServer.now();
            for (Catalog.Programme p : catalog.programmes(c, now, now + 86400L)) {
                if (rows.size() < size) {
                    rows.add(epgRow(p));
                }
            }
        }
        return rows;
    }

    /** Programmes of every channel from now for period hours (default 3), keyed by channel id. */
    private Object epgInfo(IptvServer.Request r) {
        long now = IptvServer.now();
        long until = now + IptvServer.toInt(r.param("period"), 3) * 3600L;
        Map<String, Object> data = new LinkedHashMap<>();
        for (Catalog.Channel c : catalog.channels) {
            List<Object> rows = new ArrayList<>();
            for (Catalog.Programme p : catalog.programmes(c, now, until)) {
                rows.add(epgRow(p));
            }
            data.put(c.id(), rows);
        }
        return Json.obj("data", data);
    }

    /** One channel's programmes on date (yyyy-MM-dd, UTC; default today), paged. */
    private Object dataTable(IptvServer.Request r) {
        Catalog.Channel c = catalog.channel(r.param("ch_id"));
        List<Object> rows = new ArrayList<>();
        if (c != null) {
            long day;
            try {
                day = java.time.LocalDate.parse(r.param("date")).toEpochSecond(java.time.LocalTime.MIDNIGHT,
                        java.time.ZoneOffset.UTC);
            } catch (RuntimeException e) {
                day = IptvServer.now() / 86400L * 86400L;
            }
            for (Catalog.Programme p : catalog.programmes(c, day, day + 86400L)) {
                if (p.start() >= day) {
                    rows.add(epgRow(p));
                }
            }
        }
        return paged(r, rows, true);
    }

    private Map<String, Object> vodRow(IptvServer.Request r, String id, String name, String year, String plot,
                                       String category, int minutes, boolean isSeries, String cmd) {
        // Director and actors are always empty and the IMDb rating always 7, where a live portal
        // fills these per title.
        return Json.obj("id", id, "name", name, "o_name", name, "description", plot, "year", year,
                "director", "", "actors", "", "rating_imdb", "7", "screenshot_uri", r.base + "/logo/" + id.split(":")[0] + ".png",
                "cmd", cmd, "is_series", isSeries ? 1 : 0, "category_id", category, "time", minutes,
                "genres_str", catalog.categories.stream().filter(c -> c.id().equals(category))
                        .map(Catalog.Category::name).findFirst().orElse(""),
                "added", IptvServer.utc(catalog.loadedAt), "hd", 1, "censored", 0);
    }

    /**
     * Films and series of a category; with movie_id the series' seasons (season_id empty or 0) or
     * the episodes of season_id ("<series>:<season>" or the season number).
     */
    private Object vodList(IptvServer.Request r, boolean seriesOnly) {
        String movieId = r.param("movie_id");
        List<Object> rows = new ArrayList<>();
        if (!movieId.isEmpty()) {
            Catalog.Series s = catalog.seriesById(movieId.contains(":") ? movieId.split(":")[0] : movieId);
            String seasonParam = r.param("season_id");
            int season = IptvServer.toInt(seasonParam.substring(seasonParam.lastIndexOf(':') + 1), 0);
            if (s != null && season <= 0) {
                List<Integer> seasons = catalog.episodes(s.id(), -1).stream().map(Catalog.Episode::season)
                        .distinct().toList();
                for (int n : seasons) {
                    Map<String, Object> row = vodRow(r, s.id() + ":" + n, "Season " + n, s.year(), s.plot(),
                            s.category(), 0, true, "/media/series_" + s.id() + "_" + n + ".mpg");
                    row.put("is_season", true);
                    row.put("season_number", n);
                    row.put("video_id", s.id());
                    row.put("series", catalog.episodes(s.id(), n).stream().map(Catalog.Episode::episode).toList());
                    rows.add(row);
                }
            } else if (s != null) {
                for (Catalog.Episode e : catalog.episodes(s.id(), season)) {
                    Map<String, Object> row = vodRow(r, s.id() + ":" + season + ":" + e.episode(),
                            "Episode " + e.episode() + ": " + e.title(), s.year(), e.title(), s.category(),
                            e.minutes(), false, "/media/episode_" + e.id() + ".mpg");
                    row.put("is_episode", true);
                    row.put("season_number", season);
                    row.put("series_number", e.episode());
                    row.put("video_id", s.id());
                    rows.add(row);
                }
            }
            return paged(r, rows, true);
        }
        String category = r.param("category").isEmpty() ? r.param("genre") : r.param("category");
        boolean all = category.isEmpty() || category.equals("*");
        if (!seriesOnly) {
            for (Catalog.Film f : catalog.films) {
                if (all || category.equals(f.category())) {
                    rows.add(vodRow(r, f.id(), f.name(), f.year(), f.plot(), f.category(), f.minutes(), false,
                            "/media/file_" + f.id() + ".mpg"));
                }
            }
        }
        for (Catalog.Series s : catalog.series) {
            if (all || category.equals(s.category())) {
                rows.add(vodRow(r, s.id(), s.name(), s.year(), s.plot(), s.category(), 0, true,
                        "/media/series_" + s.id() + ".mpg"));
            }
        }
        return paged(r, rows, true);
    }

    /** cmd /media/file_<film>.mpg, /media/episode_<id>.mpg or /media/series_<id>[_<season>].mpg with series=<episode>. */
    private Map<String, Object> vodLink(IptvServer.Request r, String mac) {
        Matcher m = Pattern.compile("/media/(file|episode|series)_(\\d+)(?:_(\\d+))?\\.mpg").matcher(r.param("cmd"));
        if (!m.find()) {
            return link("", "nothing_to_play");
        }
        String stream = null;
        if (m.group(1).equals("file")) {
            Catalog.Film f = catalog.film(m.group(2));
            stream = f == null ? null : "film-" + f.id();
        } else if (m.group(1).equals("episode")) {
            Catalog.Episode e = catalog.episode(m.group(2));
            stream = e == null ? null : "episode-" + e.id();
        } else {
            int season = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
            int number = Math.max(1, IptvServer.toInt(r.param("series"), 1));
            stream = catalog.episodes(m.group(2), season).stream().filter(e -> e.episode() == number)
                    .map(e -> "episode-" + e.id()).findFirst().orElse(null);
        }
        return stream == null ? link("", "nothing_to_play")
                : link(playUrl(r, mac, "movie.php", "stream=" + stream + ".ts&expires=" + (IptvServer.now() + VOD_LINK_SECONDS)),
                "");
    }

    /** A film or episode link holds for this long (its expires parameter, epoch seconds), then answers 403. */
    static final int VOD_LINK_SECONDS = 40;

    /** /play/live.php, /play/archive.php, /play/movie.php: the play_token must come from a link. */
    private void play(IptvServer.Request r) throws IOException, InterruptedException {
        String owner = playTokens.get(r.param("play_token"));
        if (owner == null || !owner.equalsIgnoreCase(r.param("mac").trim())) {
            IptvServer.send(r.exchange, 403, "text/plain", "Forbidden");
            return;
        }
        switch (r.path) {
            case "/play/live.php" -> {
                Catalog.Channel c = catalog.channel(r.param("stream"));
                if (c == null || c.refused()) {
                    IptvServer.send(r.exchange, 404, "text/plain", "Not found");
                } else {
                    IptvServer.sendTs(r.exchange, IptvServer.toInt(r.param("seconds"), 3600), true, c);
                }
            }
            case "/play/archive.php" -> {
                Catalog.Programme p = catalog.programme(r.param("program"));
                if (p == null || !inArchive(p)) {
                    IptvServer.send(r.exchange, 404, "text/plain", "Not found");
                } else {
                    // An archive programme always streams for 20 seconds here, whatever its start
                    // and stop times, unlike a live portal, which plays the recorded programme.
                    IptvServer.sendTs(r.exchange, 20, false);
                }
            }
            case "/play/movie.php" -> {
                String stream = Xtream.stripExt(r.param("stream"));
                boolean known = stream.startsWith("film-") ? catalog.film(stream.substring(5)) != null
                        : stream.startsWith("episode-") && catalog.episode(stream.substring(8)) != null;
                if (known && IptvServer.toInt(r.param("expires"), Integer.MAX_VALUE) < IptvServer.now()) {
                    IptvServer.send(r.exchange, 403, "text/plain", "Link expired");
                } else if (known) {
                    IptvServer.sendTs(r.exchange, Media.vodSeconds(stream), false);
                } else {
                    IptvServer.send(r.exchange, 404, "text/plain", "Not found");
                }
            }
            default -> IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        }
    }
}
