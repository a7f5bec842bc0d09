/* Stand-in for the host platform: a store of configuration values by type and key. */
package kd.bos.openapi.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonConfigUtil {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static String getValue(int type, String key) {
        return VALUES.get(type + ":" + key);
    }

    public static void setValue(int type, String key, String value) {
        VALUES.put(type + ":" + key, value);
    }
}
