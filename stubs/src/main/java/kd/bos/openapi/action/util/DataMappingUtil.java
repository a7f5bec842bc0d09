/* Stand-in for the host platform: maps request and response names to form properties. */
package kd.bos.openapi.action.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * Each record with its request names turned into form properties, in request order when inOrder
     * (fields without a request field are kept only when keepUnmapped); a missing required field or
     * a value of the wrong type is an error of that record and field.
     */
    public static DataMappingResult<List<Map<String, Object>>, List<ApiSaveError>> mapping(List<Map<String, Object>> dataList,
            List<ApiRequestModel> requestList, boolean keepUnmapped, boolean inOrder) {
        Map<String, ApiRequestModel> fields = new LinkedHashMap<>();
        requestList.forEach(field -> fields.put(field.getName(), field));
        List<Map<String, Object>> mapped = new ArrayList<>();
        List<ApiSaveError> errors = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> data = dataList.get(i);
            for (ApiRequestModel field : requestList) {
                if (field.isRequired() && (data.get(field.getName()) == null || "".equals(data.get(field.getName())))) {
                    errors.add(new ApiSaveError(i, field.getName(), "字段 " + field.getName() + " 不能为空。"));
                }
            }
            Set<String> names = new LinkedHashSet<>(inOrder ? fields.keySet() : data.keySet());
            names.addAll(data.keySet());
            Map<String, Object> row = new LinkedHashMap<>();
            for (String name : names) {
                ApiRequestModel field = fields.get(name);
                Object value = data.get(name);
                if (!data.containsKey(name) || field == null && !keepUnmapped) {
                    continue;
                }
                if (field != null && value != null && !isOfType(field.getType(), value)) {
                    errors.add(new ApiSaveError(i, name, "字段 " + name + " 的值 " + value + " 不是 " + field.getType() + " 类型。"));
                }
                row.put(field == null ? name : field.getProp(), value);
            }
            mapped.add(row);
        }
        return new DataMappingResult<>(errors.isEmpty(), mapped, errors);
    }

    private static boolean isOfType(String type, Object value) {
        switch (type == null ? "" : type) {
            case "":
                return true;
            case "integer":
            case "long":
                return String.valueOf(value).matches("-?\\d+");
            case "decimal":
                return value instanceof Number || String.valueOf(value).matches("-?\\d+(\\.\\d+)?");
            case "boolean":
                return value instanceof Boolean;
            case "array":
                return value instanceof List;
            case "object":
                return value instanceof Map;
            default:
                return !(value instanceof Map || value instanceof List);
        }
    }
}
