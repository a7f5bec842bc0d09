/* Stand-in for the host platform: maps request and response names to form properties. */
package kd.bos.openapi.action.util;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.base.model.ApiRequestModel;
import kd.bos.openapi.base.model.ApiResponseModel;

public class DataMappingUtil {

    public static List<Map<String, Object>> mappingResult(List<Map<String, Object>> rows, List<ApiResponseModel> responseList) {
        throw new UnsupportedOperationException("mappingResult");
    }

    public static Map<String, Object> privacyTransDataMappingResult(Map<String, Object> data,
            List<ApiResponseModel> responseList, boolean nested) {
        throw new UnsupportedOperationException("privacyTransDataMappingResult");
    }

    public static DataMappingResult<List<Map<String, Object>>, List<ApiSaveError>> mapping(List<Map<String, Object>> dataList,
            List<ApiRequestModel> requestList, boolean ignoreUnknown, boolean inOrder) {
        throw new UnsupportedOperationException("mapping");
    }
}
