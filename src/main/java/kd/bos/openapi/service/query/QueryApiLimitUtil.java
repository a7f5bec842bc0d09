package kd.bos.openapi.service.query;

import java.util.function.Supplier;

public class QueryApiLimitUtil {

    public static <T> T loadLimit(Supplier<T> loader) {
        throw new UnsupportedOperationException("loadLimit");
    }
}
