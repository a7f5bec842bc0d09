package kd.bos.openapi.service.save.service.util;

import java.util.Map;

public class OptionsUtil {

    public static boolean isImportInit(Map<String, Object> options) {
        throw new UnsupportedOperationException("isImportInit");
    }
}
