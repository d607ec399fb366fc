// Stand-in for the IPTV providers' servers the app talks to (an M3U playlist host, an Xtream Codes
// panel with its stream servers, a Stalker/MAG middleware portal and the radio station directory),
// which can't be had for tests: one small local HTTP server on 127.0.0.1 answering from the data
// folder (stubs/server/data). Start it with `java -cp target/classes server.IptvServer [port] [dataDir]`
// or from code with new IptvServer(0).start(), getPort(), stop().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IptvServer {
    /** Data folder used when none is given: the system property iptv.server.data, else stubs/server/data. */
    public static Path defaultDataDir() {
        return Paths.get(System.getProperty("iptv.server.data", "stubs/server/data"));
    }

    private final int requestedPort;
    private final Path dataDir;
    private HttpServer http;
    private ExecutorService pool;
    Catalog catalog;
    private Xtream xtream;
    private Portal portal;
    private Radio radio;
    private Web web;
    private Subtitles subtitles;
    private Search search;
    /** The update catalogue, its APK and the update event endpoint. */
    public final Updates updates = new Updates();

    public IptvServer(int port) {
        this(port, defaultDataDir());
    }

    public IptvServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public synchronized IptvServer start() throws IOException {
        if (http != null) {
            return this;
        }
        catalog = new Catalog(dataDir);
        xtream = new Xtream(catalog);
        portal = new Portal(catalog);
        radio = new Radio(catalog);
        web = new Web(dataDir);
        subtitles = new Subtitles(dataDir);
        search = new Search(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 64);
        pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "iptv-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            pool = null;
        }
    }

    /** The port it listens on (the free port picked when 0 was asked), or -1 when stopped. */
    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataDir();
        IptvServer server = new IptvServer(port, data).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        String base = server.getBaseUrl();
        String[] user = server.catalog.users.keySet().stream().findFirst()
                .map(u -> new String[]{u, server.catalog.users.get(u)[0]}).orElse(new String[]{"", ""});
        System.out.println("IPTV test server on " + base + " (data " + data.toAbsolutePath() + ")");
        System.out.println("  M3U:     " + base + "/get.php?username=" + user[0] + "&password=" + user[1] + "&type=m3u_plus&output=ts");
        System.out.println("  Xtream:  server " + base + ", user " + user[0] + ", password " + user[1]);
        System.out.println("  Portal:  " + base + "/c/  MACs " + server.catalog.macs.keySet());
        System.out.println("  Radio:   " + base + "/json/stations/search?countrycode=HR");
        Thread.currentThread().join();
    }

    /** One request: its path, parameters (query and form body; the first value wins) and headers. */
    static final class Request {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String base;
        /** The host the app asked for when HostRouting sent the request here, else "". */
        final String host;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && type != null
                    && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.base = "http://" + (host == null || host.isBlank()
                    ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host);
            this.host = header("X-Forwarded-Host").toLowerCase(java.util.Locale.ROOT);
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean dropped = false;
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if (path.equals("/get.php")) {
                playlist(request);
            } else if (path.equals("/player_api.php") || path.equals("/xmltv.php")
                    || path.matches("/(live|movie|series|timeshift|hls)/.*")
                    || path.equals("/streaming/timeshift.php")) {
                xtream.handle(request, this);
            } else if (Portal.PATHS.contains(path) || path.startsWith("/play/")) {
                portal.handle(request, this);
            } else if (path.startsWith("/json/stations") || path.startsWith("/radio/") || catalog.streams.containsKey(path)) {
                radio.handle(request, this);
            } else if (Web.handles(request)) {
                web.handle(request);
            } else if (Subtitles.handles(path)) {
                subtitles.handle(request);
            } else if (Updates.handles(path)) {
                updates.handle(request);
            } else if (path.startsWith("/logo/")) {
                send(exchange, 200, "image/png", Media.png(path));
            } else if (search.handles(request)) {
                search.handle(request);
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Media.Dropped drop) {
            // Thrown on unclosed, the HTTP server closes the connection without ending the answer.
            dropped = true;
            throw drop;
        } catch (IOException closed) {
            // The client went away (e.g. a player stopping a live stream).
        } catch (InterruptedException stopping) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException failure) {
            try {
                send(exchange, 500, "text/plain", "Internal error: " + failure);
            } catch (IOException | RuntimeException ignored) {
            }
        } finally {
            if (!dropped) {
                exchange.close();
            }
        }
    }

    /**
     * get.php?username=&password=&type=m3u_plus|m3u&output=ts|m3u8: the account's channels, films
     * and series episodes. Wrong credentials get 401, as Xtream panels answer.
     */
    /** While above 0, get.php answers 429 with this Retry-After (seconds), as a busy panel does. */
    public volatile int busySeconds;

    private void playlist(Request r) throws IOException {
        String user = r.param("username");
        String pass = r.param("password");
        if (!catalog.validUser(user, pass)) {
            send(r.exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        if (busySeconds > 0) {
            // An overloaded panel asks the client to come back later.
            r.exchange.getResponseHeaders().set("Retry-After", String.valueOf(busySeconds));
            send(r.exchange, 429, "text/plain", "Too Many Requests");
            return;
        }
        boolean plus = !"m3u".equals(r.param("type"));
        String liveExt = r.param("output").matches("m3u8|hls") ? "m3u8" : "ts";
        String creds = encode(user) + "/" + encode(pass);
        StringBuilder m3u = new StringBuilder("#EXTM3U");
        if (plus) {
            String epg = r.base + "/xmltv.php?username=" + encode(user) + "&password=" + encode(pass);
            m3u.append(" url-tvg=\"").append(epg).append("\" x-tvg-url=\"").append(epg).append('"');
        }
        m3u.append('\n');
        for (Catalog.Channel c : catalog.channels) {
            String attrs = "tvg-id=\"" + c.epgId() + "\" tvg-name=\"" + c.name() + "\" tvg-logo=\"" + r.base
                    + "/logo/" + c.id() + ".png\" group-title=\"" + catalog.categoryName("live", c.category()) + "\"";
            if (c.archiveDays() > 0) {
                attrs += " catchup=\"default\" catchup-days=\"" + c.archiveDays() + "\" tvg-rec=\"" + c.archiveDays()
                        + "\" catchup-source=\"" + r.base + "/timeshift/" + creds + "/{duration}/{start}/" + c.id()
                        + ".ts\"";
            }
            entry(m3u, plus, attrs, c.name(), r.base + "/live/" + creds + "/" + c.id() + "." + liveExt);
        }
        for (Catalog.Film f : catalog.films) {
            entry(m3u, plus, "tvg-id=\"\" tvg-name=\"" + f.name() + "\" tvg-logo=\"" + r.base + "/logo/" + f.id()
                    + ".png\" group-title=\"" + catalog.categoryName("movie", f.category()) + "\"", f.name(),
                    r.base + "/movie/" + creds + "/" + f.id() + "." + f.ext());
        }
        for (Catalog.Episode e : catalog.episodes) {
            Catalog.Series s = catalog.seriesById(e.series());
            String name = String.format("%s S%02d E%02d", s.name(), e.season(), e.episode());
            entry(m3u, plus, "tvg-id=\"\" tvg-name=\"" + name + "\" tvg-logo=\"" + r.base + "/logo/" + s.id()
                    + ".png\" group-title=\"" + catalog.categoryName("series", s.category()) + "\"", name,
                    r.base + "/series/" + creds + "/" + e.id() + "." + e.ext());
        }
        send(r.exchange, 200, "audio/x-mpegurl", m3u.toString());
    }

    private static void entry(StringBuilder m3u, boolean plus, String attrs, String name, String url) {
        m3u.append("#EXTINF:-1").append(plus ? " " + attrs : "").append(',').append(name).append('\n')
                .append(url).append('\n');
    }

    // ---- shared answers ----

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(value));
    }

    /** A TS body of the given length; live ones are paced and run until the player leaves. */
    static void sendTs(HttpExchange exchange, double seconds, boolean live) throws IOException, InterruptedException {
        sendTs(exchange, seconds, live, null);
    }

    /** The TS of a live channel carries the audio of its stream kind ("mp2"), and a "drops" one breaks off. */
    static void sendTs(HttpExchange exchange, double seconds, boolean live, Catalog.Channel channel)
            throws IOException, InterruptedException {
        String kind = channel == null ? "" : channel.stream();
        if (!live) {
            // A file: its whole length is known, and a part of it can be asked for.
            java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
            Media.ts(file, seconds, 0, false, "mp2".equals(kind) ? Media.MP2 : Media.MP3, false);
            sendRange(exchange, "video/mp2t", file.toByteArray());
            return;
        }
        OutputStream out = openStream(exchange, "video/mp2t");
        if (out != null) {
            Media.ts(out, seconds, 0, live, "mp2".equals(kind) ? Media.MP2 : Media.MP3, live && "drops".equals(kind));
        }
    }

    /** The whole body, or the part that a "Range: bytes=FROM-[TO]" header asks for (206, with its Content-Range). */
    static void sendRange(HttpExchange exchange, String type, byte[] body) throws IOException {
        java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (!range.matches() || Long.parseLong(range.group(1)) >= body.length) {
            send(exchange, 200, type, body);
            return;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? body.length - 1 : (int) Math.min(body.length - 1, Long.parseLong(range.group(2)));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(206, head ? -1 : to - from + 1);
        if (!head) {
            exchange.getResponseBody().write(body, from, to - from + 1);
        }
    }

    /** Starts a 200 answer of unknown length; null for HEAD, which gets the headers only. */
    static OutputStream openStream(HttpExchange exchange, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : 0);
        return head ? null : exchange.getResponseBody();
    }

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String utc(long epochSeconds) {
        return LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneOffset.UTC).format(DATE_TIME);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.min(items.size(), Math.max(0, page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
