/* Stand-in for the host platform: a serialisable hash map with a chained setAll. */
package kd.bos.openapi.common.util;

import java.util.HashMap;
import java.util.Map;

public class KHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("rawtypes")
    public static KHashMap create() {
        return new KHashMap();
    }

    public KHashMap<K, V> setAll(Map<K, V> map) {
        if (map != null) {
            putAll(map);
        }
        return this;
    }
}
