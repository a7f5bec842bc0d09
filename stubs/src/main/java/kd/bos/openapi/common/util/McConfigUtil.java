/* Stand-in for the host platform: MC settings of the tenant, read from system properties. */
package kd.bos.openapi.common.util;

public class McConfigUtil {

    public static boolean needWriteLogDetail() {
        return Boolean.getBoolean("openapi.log.detail");
    }

    public static String getPropertyByCurrTenant(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
