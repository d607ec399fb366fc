package app.portal;

import app.background.net.BackupManager;
import app.background.net.ThreadTimer;
import app.catalogue.JsonResponseReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

/**
 * Client for a Stalker / MAG ("MAC") portal account: finds the portal endpoint, performs the
 * handshake for a token, sends the device profile and asks the portal for stream links.
 * <p>
 * Endpoint candidates come from PortalPaths, handshake variants and token extraction from
 * PortalAuth, per-request time limits from RequestState and the overall attempt limit from
 * RetryBudget. Responses are decoded with BackupManager.openDecodedReader, parsed with
 * JsonResponseReader.parse and unwrapped from the portal's {"js": ...} envelope. Block answers
 * (BackupManager.classifyBlockReason) end in StreamStateException, HTTP 429/503 in
 * CooldownException, other HTTP errors in HttpStatusException.
 * <p>
 * One instance keeps its token and endpoint between calls; calls are serialized on the instance.
 */
public final class StalkerClient {
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3";
    public static final String DEFAULT_X_USER_AGENT = "Model: MAG250; Link: WiFi";
    /** Largest portal answer read for a non-list action. */
    public static final int MAX_RESPONSE_CHARS = 4 * 1024 * 1024;

    /** The portal address as the user entered it. */
    public final String portalUrl;
    public final String mac;

    // Device identity sent with the profile; empty values are left out.
    public String serialNumber = "";
    public String deviceId = "";
    public String deviceId2 = "";
    public String signature = "";
    public String model = "MAG250";
    public String userAgent = DEFAULT_USER_AGENT;
    public String xUserAgent = DEFAULT_X_USER_AGENT;
    public String language = "en";
    public String timezone = TimeZone.getDefault().getID();
    /** Extra or replacing request headers (e.g. from a device profile). */
    public final LinkedHashMap<String, String> extraHeaders = new LinkedHashMap<>();
    /** Extra get_profile parameters (e.g. api_signature, hw_version_2, metrics). */
    public final LinkedHashMap<String, String> profileParams = new LinkedHashMap<>();

    // Session state.
    public volatile String endpoint = "";
    public volatile String token = "";
    public volatile String random = "";
    public volatile String blockReason = "";

    public StalkerClient(String portalUrl, String mac) {
        this.portalUrl = portalUrl == null ? "" : portalUrl.trim();
        this.mac = mac == null ? "" : mac.trim().toUpperCase(Locale.ROOT);
    }

    /** Null and JSON null give "", anything else its trimmed text. */
    public static String toText(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return "";
        }
        return String.valueOf(value).trim();
    }

    /** "k1=v1&k2=v2" in the map's order, keys and values URL-encoded as UTF-8; null is "". */
    public static String buildQuery(Map params) {
        StringBuilder query = new StringBuilder();
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (entry.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(String.valueOf(entry.getKey()))).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** The portal's type name for a list type: live is "itv", films and series are "vod". */
    public static String portalType(String type) {
        if (type == null || type.isEmpty() || "live".equals(type) || "itv".equals(type)) {
            return "itv";
        }
        if ("movie".equals(type) || "movies".equals(type) || "vod".equals(type) || "series".equals(type)) {
            return "vod";
        }
        return type;
    }

    /**
     * Drops the player prefix the portal puts before a link ("ffmpeg http://…", "auto http://…"),
     * so only the URL is left. Text without a prefix is returned trimmed.
     */
    public static String stripCommand(String cmd) {
        String text = toText(cmd);
        int space = text.indexOf(' ');
        if (space > 0 && !text.substring(0, space).contains("://")) {
            return text.substring(space + 1).trim();
        }
        return text;
    }

    /** The given address first when it already names a .php endpoint, then the usual paths. */
    public final List<String> endpointCandidates() {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        if (!endpoint.isEmpty()) {
            urls.add(endpoint);
        }
        try {
            URI uri = new URI(portalUrl);
            String path = uri.getPath();
            if (path != null && path.endsWith(".php") && uri.getHost() != null && uri.getUserInfo() == null) {
                urls.add(new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null).toASCIIString());
            }
        } catch (Exception ignored) {
        }
        for (Object url : PortalPaths.buildAllUrls(portalUrl)) {
            if (url != null && !((String) url).isEmpty()) {
                urls.add((String) url);
            }
        }
        return new ArrayList<>(urls);
    }

    /** scheme://host[:port] of the portal, used as the request name. */
    public final String origin() {
        try {
            URI uri = new URI(portalUrl);
            if (uri.getHost() != null) {
                return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
            }
        } catch (Exception ignored) {
        }
        return portalUrl;
    }

    /** Headers for a portal request; Authorization only once a token is known. */
    public final LinkedHashMap<String, String> requestHeaders() {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", userAgent);
        headers.put("X-User-Agent", xUserAgent);
        headers.put("Cookie", "mac=" + encode(mac) + "; stb_lang=" + language + "; timezone=" + encode(timezone));
        headers.put("Referer", portalUrl.endsWith("/") || portalUrl.endsWith(".php") ? portalUrl : portalUrl + "/");
        headers.put("Accept", "*/*");
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        for (Map.Entry<String, String> extra : extraHeaders.entrySet()) {
            putHeader(headers, extra.getKey(), extra.getValue());
        }
        return headers;
    }

    /** Headers the player sends when it opens a link from this portal. */
    public final LinkedHashMap<String, String> streamHeaders() {
        LinkedHashMap<String, String> all = requestHeaders();
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        for (String name : new String[]{"User-Agent", "X-User-Agent", "Referer"}) {
            if (all.containsKey(name)) {
                headers.put(name, all.get(name));
            }
        }
        return headers;
    }

    /** Puts a header, replacing one of the managed names whatever its case; null removes it. */
    public static void putHeader(LinkedHashMap<String, String> headers, String name, String value) {
        if (name == null || name.isEmpty()) {
            return;
        }
        for (Object managed : PortalAuth.HEADER_NAMES) {
            if (((String) managed).equalsIgnoreCase(name)) {
                name = (String) managed;
                break;
            }
        }
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * One GET to the endpoint. Returns the parsed answer with the {"js": …} envelope removed.
     * The deadline is on the ThreadTimer clock (ns).
     */
    public final Object call(String url, Map<String, String> params, long deadline) throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
        RequestState state = new RequestState(url + (url.contains("?") ? "&" : "?") + buildQuery(params),
                origin(), true, false, params, requestHeaders(), deadline, "");
        HttpURLConnection connection = (HttpURLConnection) new URL(state.url).openConnection();
        try {
            int timeout = state.timeoutMillis();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            for (Object item : state.headers.entrySet()) {
                Map.Entry header = (Map.Entry) item;
                connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            int status = connection.getResponseCode();
            if (status == 429 || status == 503) {
                throw new CooldownException(status);
            }
            if (status == 409) {
                throw new DeviceConflictException();
            }
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status);
            }
            String text = readBody(connection, state);
            Object root = JsonResponseReader.parse(text);
            checkBlocked(root);
            if (root instanceof Map && ((Map) root).containsKey("js")) {
                Object js = ((Map) root).get("js");
                checkBlocked(js);
                return js;
            }
            return root;
        } finally {
            connection.disconnect();
        }
    }

    public final String readBody(HttpURLConnection connection, RequestState state) throws IOException {
        InputStream input = connection.getInputStream();
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = BackupManager.openDecodedReader(input, connection.getContentType(),
                connection.getContentEncoding())) {
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                state.recordBytes(count);
                // Progress on a long list may move the deadline; the read timeout follows it.
                connection.setReadTimeout(state.timeoutMillis());
                text.append(buffer, 0, count);
                if (text.length() > MAX_RESPONSE_CHARS) {
                    throw new IOException("Portal response too large");
                }
            }
        }
        return text.toString();
    }

    /** A block or ban answer stops the account; device conflicts get their own exception. */
    public final void checkBlocked(Object node) throws IOException {
        if (!(node instanceof Map)) {
            return;
        }
        Map map = (Map) node;
        String reason = BackupManager.classifyBlockReason(map);
        if (!reason.isEmpty()) {
            blockReason = reason;
            throw new StreamStateException("Portal blocked: " + reason);
        }
        for (String key : new String[]{"msg", "message", "error", "block_msg"}) {
            String message = toText(map.get(key)).toLowerCase(Locale.ROOT);
            if (message.contains("device") && (message.contains("conflict") || message.contains("another device")
                    || message.contains("already in use"))) {
                throw new DeviceConflictException();
            }
        }
    }

    /**
     * Tries every endpoint with every handshake variant until one gives a token, then sends the
     * profile. An endpoint answering 404 is left after its first variant.
     */
    public final synchronized void handshake() throws IOException {
        RetryBudget budget = new RetryBudget();
        IOException lastFailure = null;
        token = "";
        for (String url : endpointCandidates()) {
            for (Object variant : PortalAuth.buildHandshakeParams()) {
                budget.consumeAttempt();
                try {
                    Object answer = call(url, (Map<String, String>) variant, budget.bound);
                    String found = PortalAuth.findTokenValue(answer);
                    if (found.isEmpty()) {
                        lastFailure = new IOException("Portal handshake gave no token");
                        continue;
                    }
                    token = found;
                    random = PortalAuth.findRandomValue(answer);
                    endpoint = url;
                    sendProfile();
                    return;
                } catch (HttpStatusException failure) {
                    lastFailure = failure;
                    if (failure.code == 404 || failure.code == 405) {
                        break;
                    }
                } catch (DeviceConflictException failure) {
                    throw failure;
                } catch (IOException failure) {
                    lastFailure = failure;
                }
            }
        }
        throw lastFailure != null ? lastFailure : new IOException("No portal endpoint for " + portalUrl);
    }

    /**
     * get_profile with the device identity. A new token in the answer replaces the old one. Only
     * blocks, cooldowns, device conflicts and cancellation fail the handshake.
     */
    public final void sendProfile() throws IOException {
        LinkedHashMap<String, String> params = PortalAuth.mapOf("type", "stb", "action", "get_profile",
                "hd", "1", "stb_type", model, "JsHttpRequest", "1-xml");
        LinkedHashMap<String, String> identity = new LinkedHashMap<>();
        identity.put("sn", serialNumber);
        identity.put("device_id", deviceId);
        identity.put("device_id2", deviceId2);
        identity.put("signature", signature);
        identity.put("metrics", PortalAuth.buildHandshakeJson(mac, serialNumber, model, deviceId, random));
        identity.putAll(profileParams);
        for (Object key : PortalAuth.SIGNATURE_KEYS) {
            String value = identity.get(key);
            if (value != null && !value.isEmpty()) {
                params.put((String) key, value);
            }
        }
        for (Map.Entry<String, String> extra : profileParams.entrySet()) {
            params.putIfAbsent(extra.getKey(), extra.getValue());
        }
        try {
            Object answer = call(endpoint, params, ThreadTimer.elapsed() + 10_000_000_000L);
            String fresh = PortalAuth.findTokenValue(answer);
            if (!fresh.isEmpty()) {
                token = fresh;
            }
        } catch (HttpStatusException ignored) {
            // Portals without get_profile still hand out links.
        }
    }

    /**
     * Asks the portal for a playable link (create_link). Without a session, or when forced, a
     * handshake runs first; an answer refused as unauthorized is retried once after a new
     * handshake. ffmpeg selects the Lavf header mode of the returned StreamSource.
     */
    public final synchronized StreamSource requestLink(String type, String cmd, String series, String forcedStorage,
                                                       String disableAd, String download, boolean ffmpeg)
            throws IOException {
        if (token.isEmpty() || endpoint.isEmpty()) {
            handshake();
        }
        LinkedHashMap<String, String> params = PortalAuth.mapOf("type", portalType(type), "action", "create_link",
                "cmd", cmd, "series", series, "forced_storage", forcedStorage, "disable_ad", disableAd,
                "download", download, "JsHttpRequest", "1-xml");
        Object answer;
        try {
            answer = call(endpoint, params, ThreadTimer.elapsed() + 10_000_000_000L);
        } catch (HttpStatusException failure) {
            if (failure.code != 401 && failure.code != 403) {
                throw failure;
            }
            handshake();
            answer = call(endpoint, params, ThreadTimer.elapsed() + 10_000_000_000L);
        }
        if (answer instanceof String && toText(answer).toLowerCase(Locale.ROOT).contains("authorization failed")) {
            handshake();
            answer = call(endpoint, params, ThreadTimer.elapsed() + 10_000_000_000L);
        }
        String link = "";
        if (answer instanceof Map) {
            Map map = (Map) answer;
            link = stripCommand(toText(map.get("cmd")));
            if (link.isEmpty()) {
                link = stripCommand(toText(map.get("url")));
            }
        } else if (answer instanceof String) {
            link = stripCommand((String) answer);
        }
        StreamSource source = new StreamSource(link, type, endpoint, streamHeaders(), ffmpeg);
        return source;
    }

    /** Link to a recorded programme of the portal's TV archive. */
    public final StreamSource createArchiveLink(String programId) throws IOException {
        return requestLink("tv_archive", "auto /media/" + programId + ".mpg", "", "", "0", "0", false);
    }
}
