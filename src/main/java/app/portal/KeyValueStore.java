/*
 * String key-value storage; putAll does nothing unless an implementation overrides it.
 */
package app.portal;

import java.util.Map;

public interface KeyValueStore {
    String get(String str);

    default void putAll(Map map) {
    }

    void put(String str, String str2);
}
