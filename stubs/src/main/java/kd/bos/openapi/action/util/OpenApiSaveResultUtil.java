/* Stand-in for the host platform: a save result built from mapping errors, one failed item per record. */
package kd.bos.openapi.action.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;

public class OpenApiSaveResultUtil {

    public static ApiSaveResult convent(List<ApiSaveError> errors, String formId) {
        Map<Integer, ApiSaveItemData> items = new TreeMap<>();
        for (ApiSaveError error : errors) {
            items.computeIfAbsent(error.getIndex(), index -> {
                ApiSaveItemData item = new ApiSaveItemData();
                item.setIndex(index);
                return item;
            }).getErrors().add(error);
        }
        ApiSaveResult result = new ApiSaveResult();
        result.getResult().addAll(items.values());
        result.setFailCount(items.size());
        return result;
    }
}
