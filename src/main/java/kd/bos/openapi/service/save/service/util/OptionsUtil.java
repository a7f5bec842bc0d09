/*
 * Reads the switches of a save's options map. isImportInit is on when the option "isImportInit" is
 * true or the string "true"; null options or a missing option give false.
 */
package kd.bos.openapi.service.save.service.util;

import java.util.Map;

public class OptionsUtil {

    public static boolean isImportInit(Map<String, Object> options) {
        return options != null && "true".equals(String.valueOf(options.get("isImportInit")));
    }
}
