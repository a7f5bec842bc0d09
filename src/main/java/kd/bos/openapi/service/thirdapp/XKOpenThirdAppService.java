/*
 * Declares a service that synchronises a third-party app from a data string.
 */
package kd.bos.openapi.service.thirdapp;

import java.util.Map;

public interface XKOpenThirdAppService {
        Map<String, Object> syncThirdApp(String dataStr);

}
