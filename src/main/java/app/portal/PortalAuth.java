package app.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PortalAuth {
    public static final List HEADER_NAMES = Collections.unmodifiableList(Arrays.asList("Authorization", "Cookie", "User-Agent", "X-User-Agent", "Referer", "Origin", "X-Random", "Accept", "Accept-Encoding", "Connection", "Cache-Control"));
    public static final List TOKEN_KEYS = Collections.unmodifiableList(Arrays.asList("token", "access_token", "accessToken", "auth_token", "authToken", "bearer_token", "bearer", "session_token", "sessionToken", "token_value", "tokenValue"));
    public static final List RANDOM_KEYS = Collections.unmodifiableList(Arrays.asList("random", "nonce", "session_random", "sessionRandom", "rnd"));
    public static final List SIGNATURE_KEYS = Collections.unmodifiableList(Arrays.asList("sn", "device_id", "device_id2", "signature", "api_signature", "hw_version_2", "metrics"));

    public static void addUnique(ArrayList variants, LinkedHashSet seen, LinkedHashMap params) {
        // Maps are deduplicated by toString(), so equal entries in the same order count once. The
        // same entries in a different key order count as a new variant.
        if (seen.add(params.toString())) {
            variants.add(params);
        }
    }

    /**
     * Variants are listed in try order. The fourth differs from the second only in key order and
     * is kept because its toString differs.
     */
    public static ArrayList buildHandshakeParams() {
        ArrayList variants = new ArrayList();
        LinkedHashSet seen = new LinkedHashSet();
        addUnique(variants, seen, mapOf("type", "stb", "action", "handshake", "token", "", "prehash", ""));
        addUnique(variants, seen, mapOf("type", "stb", "action", "handshake", "token", "", "prehash", "0"));
        addUnique(variants, seen, mapOf("type", "stb", "action", "handshake", "token", ""));
        addUnique(variants, seen, mapOf("action", "handshake", "type", "stb", "token", "", "prehash", "0"));
        addUnique(variants, seen, mapOf("type", "STB", "action", "handshake", "token", "", "prehash", "0"));
        addUnique(variants, seen, mapOf("type", "stb", "action", "handshake", "token", "", "JsHttpRequest", "1-xml"));
        return variants;
    }

    /**
     * Each value goes through escapeJson, so null fields become empty strings; type is always
     * "STB".
     */
    public static String buildHandshakeJson(String mac, String serial, String model, String uid, String random) {
        return "{\"mac\":\"" + escapeJson(mac) + "\",\"sn\":\"" + escapeJson(serial) + "\",\"type\":\"STB\",\"model\":\"" + escapeJson(model) + "\",\"uid\":\"" + escapeJson(uid) + "\",\"random\":\"" + escapeJson(random) + "\"}";
    }

    public static String escapeJson(String text) {
        if (text == null) {
            return "";
        }
        // Backslashes are doubled before quotes are escaped, so an input quote becomes \" and not
        // \\\". CR and LF are dropped rather than escaped.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
    }

    // Searches maps and iterables up to 12 levels deep for the first usable value under one of the keys.
    public static String findValue(Object node, List keys, int depth) {
        // Beyond 12 levels the search gives up, which also bounds recursion on self-referencing
        // structures.
        if (node == null || depth > 12) {
            return "";
        }
        if (node instanceof Map) {
            Map map = (Map) node;
            // Every key is tried across this map before any child is searched, so a match at this
            // level beats deeper ones. Keys compare case-insensitively and list order sets
            // priority.
            for (String key : (List<String>) keys) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (entry.getKey() != null && key.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                        Object value = entry.getValue();
                        if (value != null) {
                            String trimmed = String.valueOf(value).trim();
                            // Empty, "null", "false" and "0" count as absent, and the search goes
                            // on. A leading "Bearer " in any case is stripped, so "bearer abc"
                            // gives "abc".
                            if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed) && !"false".equalsIgnoreCase(trimmed) && !"0".equals(trimmed)) {
                                return trimmed.regionMatches(true, 0, "Bearer ", 0, 7) ? trimmed.substring(7).trim() : trimmed;
                            }
                        }
                    }
                }
            }
            for (Object child : map.values()) {
                String found = findValue(child, keys, depth + 1);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        } else if (node instanceof Iterable) {
            Iterator it = ((Iterable) node).iterator();
            while (it.hasNext()) {
                String found = findValue(it.next(), keys, depth + 1);
                if (!found.isEmpty()) {
                    return found;
                }
            }
        } else {
            if (!(node instanceof String)) {
                return "";
            }
            String trimmed = ((String) node).trim();
            if ((!trimmed.startsWith("{") || !trimmed.endsWith("}")) && trimmed.startsWith("[") && trimmed.endsWith("]")) {
            }
        }
        return "";
    }

    public static String findRandomValue(Object node) {
        return findValue(node, RANDOM_KEYS, 0);
    }

    public static String findTokenValue(Object node) {
        return findValue(node, TOKEN_KEYS, 0);
    }

    public static LinkedHashMap mapOf(String... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        putPairs(map, pairs);
        return map;
    }

    public static void putPairs(LinkedHashMap map, String... pairs) {
        int index = 0;
        // Pairs are read as alternating key and value. A trailing odd key is ignored, a null value
        // is stored as "", and a repeated key overwrites the value but keeps its first position.
        while (index + 1 < pairs.length) {
            String key = pairs[index];
            String value = pairs[index + 1];
            if (value == null) {
                value = "";
            }
            map.put(key, value);
            index += 2;
        }
    }
}
