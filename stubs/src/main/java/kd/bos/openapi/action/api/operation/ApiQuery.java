/* Stand-in for the host platform: the response fields of a query API. */
package kd.bos.openapi.action.api.operation;

import java.util.List;

import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.base.model.ApiResponseModel;

public class ApiQuery {

    public static List<ApiResponseModel> checkIsQueryId(ApiQueyParam param) {
        throw new UnsupportedOperationException("checkIsQueryId");
    }
}
