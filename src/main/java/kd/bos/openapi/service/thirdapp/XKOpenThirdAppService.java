/*
 * Declares a service that synchronises a third-party app by its number.
 */
package kd.bos.openapi.service.thirdapp;

import java.util.Map;

public interface XKOpenThirdAppService {
        Map<String, Object> syncThirdApp(String thirdAppNumber);

}
