/* Stand-in for the host platform: the declared response fields of a script API's result. */
package kd.bos.openapi.action.api.script;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.base.model.ApiResponseModel;

public class ApiScriptUtil {

    public static Map<String, Object> getResult(Map<String, Object> data, List<ApiResponseModel> responseList) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (ApiResponseModel response : responseList) {
            if (data.containsKey(response.getName())) {
                result.put(response.getName(), data.get(response.getName()));
            }
        }
        return result;
    }
}
