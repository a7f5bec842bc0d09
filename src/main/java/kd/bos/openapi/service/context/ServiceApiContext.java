/*
 * The context of the open API service call running on this thread: its request, its response and
 * the ext data that the service stores for tracing. AbstractApiService installs one per call and
 * reinstates the caller's afterward.
 */
package kd.bos.openapi.service.context;

import java.util.HashMap;
import java.util.Map;

import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.OpenApiResponse;

public class ServiceApiContext<A extends OpenApiRequest, B> {

    private static final ThreadLocal<ServiceApiContext<?, ?>> CONTEXT = new ThreadLocal<>();

    private final A request;
    private final OpenApiResponse<B> response;
    private final Map<String, Object> extData = new HashMap<>();

    public ServiceApiContext(A request, OpenApiResponse<B> response) {
        this.request = request;
        this.response = response;
    }

    public static ServiceApiContext<?, ?> getContext() {
        return CONTEXT.get();
    }

    public static void set(ServiceApiContext<?, ?> context) {
        CONTEXT.set(context);
    }

    public static void close() {
        CONTEXT.remove();
    }

    public static OpenApiRequest getRequest() {
        return CONTEXT.get().request;
    }

    /** Puts the data into the current context's response and returns that response. */
    @SuppressWarnings("unchecked")
    public static <D> OpenApiResponse<D> getResponse(D data) {
        OpenApiResponse<D> response = (OpenApiResponse<D>) CONTEXT.get().response;
        response.setData(data);
        return response;
    }

    public Map<String, Object> getExtData() {
        return extData;
    }

    public void putExtData(String key, Object value) {
        extData.put(key, value);
    }
}
