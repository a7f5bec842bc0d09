/* Stand-in for the host platform: the open-API system parameters, read from system properties. */
package kd.bos.openapi.common.spi;

public class OpenApiDataService {

    public String getSysParameter(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
