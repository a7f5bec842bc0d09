/* Stand-in for the host platform: posts JSON over HTTP. */
package kd.bos.util;

import java.io.IOException;
import java.util.Map;

public class HttpClientUtils {

    public static String postAppJson(String url, Map<String, String> headers, Map<String, Object> body,
            int connectTimeout, int readTimeout) throws IOException {
        throw new UnsupportedOperationException("postAppJson");
    }
}
