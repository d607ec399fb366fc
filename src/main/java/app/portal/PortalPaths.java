package app.portal;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class PortalPaths {
    /**
     * Default key and path pairs. Their order is the order in which buildAllUrls builds URLs.
     */
    public static final String[][] DEFAULT_PATHS = {new String[]{"ROOT_PORTAL", "/portal.php"}, new String[]{"C_PORTAL", "/c/portal.php"}, new String[]{"CLIENT_PORTAL", "/client/portal.php"}, new String[]{"CLIENT_SERVER_LOAD", "/client/server/load.php"}, new String[]{"STALKER_PORTAL_SERVER_LOAD", "/stalker_portal/server/load.php"}, new String[]{"SERVER_LOAD", "/server/load.php"}, new String[]{"MAGLOAD_ROOT", "/magLoad.php"}, new String[]{"CLIENT_MAGLOAD", "/client/magLoad.php"}};
    /**
     * Always replaced whole by an unmodifiable map, so readers see either the old table or the new
     * one, never a partial one.
     */
    public static volatile Map paths;

    static {
        LinkedHashMap defaults = new LinkedHashMap();
        for (String[] pair : DEFAULT_PATHS) {
            defaults.put(pair[0], pair[1]);
        }
        paths = Collections.unmodifiableMap(defaults);
    }

    public static ArrayList buildAllUrls(String baseUrl) {
        ArrayList urls = new ArrayList();
        // Iterates a snapshot of the keys. buildUrl reads paths afresh, so a key dropped meanwhile
        // yields "".
        Iterator it = new ArrayList(paths.keySet()).iterator();
        while (it.hasNext()) {
            urls.add(buildUrl(baseUrl, (String) it.next()));
        }
        return urls;
    }

    public static String buildUrl(String baseUrl, String key) {
        String path = (String) paths.get(key);
        if (path == null) {
            return "";
        }
        try {
            URI uri = new URI(baseUrl);
            if (uri.getHost() != null && uri.getUserInfo() == null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null).toASCIIString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Keeps at most 16 validated entries, then adds any default that is still missing.
    public static synchronized void setPaths(LinkedHashMap candidates) {
        LinkedHashMap accepted = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) candidates.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (accepted.size() >= 16) {
                break;
            }
            if (key != null && key.matches("[A-Z][A-Z0-9_]{0,39}") && value != null && value.length() <= 100 && value.startsWith("/") && !value.contains("..") && value.matches("/[A-Za-z0-9_./-]+\\.php")) {
                accepted.put(key, value);
            }
        }
        for (String[] pair : DEFAULT_PATHS) {
            // Defaults are added after the cap, so the map can hold 16 accepted entries plus up to
            // 8 defaults. A candidate with a default key replaces that default's path.
            accepted.putIfAbsent(pair[0], pair[1]);
        }
        paths = Collections.unmodifiableMap(accepted);
    }
}
