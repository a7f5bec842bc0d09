/* Stand-in for the host platform: maps request and response names to form properties. */
package kd.bos.openapi.action.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.base.model.ApiRequestModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

public class DataMappingUtil {

    public static List<Map<String, Object>> mappingResult(List<Map<String, Object>> rows, List<ApiResponseModel> responseList) {
        throw new UnsupportedOperationException("mappingResult");
    }

    /**
     * Translates the response fields tagged for privacy through the privacy center: the top-level
     * fields, or with nested those of each map (or list of maps) that the data holds.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> privacyTransDataMappingResult(Map<String, Object> data,
            List<ApiResponseModel> responseList, boolean nested) {
        List<Map<String, Object>> targets = new ArrayList<>();
        for (Object value : nested ? data.values() : List.of(data)) {
            for (Object item : value instanceof List ? (List<Object>) value : Collections.singletonList(value)) {
                if (item instanceof Map) {
                    targets.add((Map<String, Object>) item);
                }
            }
        }
        for (ApiResponseModel response : responseList) {
            for (Map<String, Object> target : targets) {
                if (response.isTransDataTag() && target.containsKey(response.getName())) {
                    target.put(response.getName(), PrivacyCenterServiceHelper.getTransDataValue(target.get(response.getName())));
                }
            }
        }
        return data;
    }

    public static DataMappingResult<List<Map<String, Object>>, List<ApiSaveError>> mapping(List<Map<String, Object>> dataList,
            List<ApiRequestModel> requestList, boolean ignoreUnknown, boolean inOrder) {
        throw new UnsupportedOperationException("mapping");
    }
}
