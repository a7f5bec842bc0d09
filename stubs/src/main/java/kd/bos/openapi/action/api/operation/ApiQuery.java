/*
 * Stand-in for the host platform: the response fields of a query API, with id added when the
 * caller asked for it by the X-OpenApi-QueryId header.
 */
package kd.bos.openapi.action.api.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiResponseModel;

public class ApiQuery {

    public static List<ApiResponseModel> checkIsQueryId(ApiQueyParam param) {
        List<ApiResponseModel> responseList = new ArrayList<>(
            OpenApiDataUtil.getApiModelFromCache(param.getRequest().getServiceApiData().getUrl()).getResponseList());
        Map<String, String> headers = param.getRequest().getRequestHeaders();
        if (headers != null && "true".equals(headers.get("X-OpenApi-QueryId"))) {
            ApiResponseModel id = new ApiResponseModel();
            id.setName("id");
            id.setProp("id");
            responseList.add(id);
        }
        return responseList;
    }
}
