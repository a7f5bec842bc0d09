/* Stand-in for the host platform: the API models by URL, registered by the host. */
package kd.bos.openapi.base.dataservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.openapi.base.model.ApiModel;

public class OpenApiDataUtil {

    private static final Map<String, ApiModel> MODELS = new ConcurrentHashMap<>();

    public static void putApiModel(ApiModel model) {
        MODELS.put(model.getUrl(), model);
    }

    public static ApiModel getApiModelFromCache(String url) {
        return MODELS.get(url);
    }
}
