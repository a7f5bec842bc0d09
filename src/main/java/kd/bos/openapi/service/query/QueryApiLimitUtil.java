/*
 * Bounds the query API's concurrent loads. The number of slots is the open-API system parameter
 * query_load_limit (default 50), read on each call; a load that gets no slot within the wait is
 * refused with an OpenApiException instead of piling onto the database.
 */
package kd.bos.openapi.service.query;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;

public class QueryApiLimitUtil {

    private static final long WAIT_MILLIS = 5000;

    // One semaphore per configured limit, so that a changed parameter takes effect at once.
    private static final Map<Integer, Semaphore> SLOTS = new ConcurrentHashMap<>();

    public static <T> T loadLimit(Supplier<T> loader) {
        int limit = Integer.parseInt(OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("query_load_limit", "50"));
        Semaphore slots = SLOTS.computeIfAbsent(limit, Semaphore::new);
        boolean acquired;
        try {
            acquired = slots.tryAcquire(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            acquired = false;
        }
        if (!acquired) {
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR, ResManager
                    .loadKDString("查询并发数已达上限，请稍后重试。", "QueryApiLimitUtil_0", ResSystemType.SERVICE.getType()));
        }
        try {
            return loader.get();
        } finally {
            slots.release();
        }
    }
}
