/* Stand-in for the host platform: maps request and response names to form properties. */
package kd.bos.openapi.action.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.base.model.ApiRequestModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

public class DataMappingUtil {

    /**
     * Each row renamed to the response fields: a field's value is read at its property path and
     * put under its name. Where the path crosses an entry, a dotted name ("lines.qty") gives a
     * list under its first part with the rest of the name in each row.
     */
    public static List<Map<String, Object>> mappingResult(List<Map<String, Object>> rows, List<ApiResponseModel> responseList) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> mapped = new LinkedHashMap<>();
            for (ApiResponseModel response : responseList) {
                mapValue(mapped, response.getName(), row, response.getProp());
            }
            result.add(mapped);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void mapValue(Map<String, Object> out, String name, Object node, String prop) {
        if (prop.isEmpty()) {
            out.put(name, node);
            return;
        }
        int dot = prop.indexOf('.');
        String rest = dot < 0 ? "" : prop.substring(dot + 1);
        Object next = node instanceof Map ? ((Map<String, Object>) node).get(dot < 0 ? prop : prop.substring(0, dot)) : null;
        int nameDot = name.indexOf('.');
        if (next instanceof List && !rest.isEmpty() && nameDot > 0) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) out.computeIfAbsent(name.substring(0, nameDot), k -> new ArrayList<>());
            List<Object> source = (List<Object>) next;
            for (int i = 0; i < source.size(); i++) {
                if (list.size() <= i) {
                    list.add(new LinkedHashMap<>());
                }
                mapValue(list.get(i), name.substring(nameDot + 1), source.get(i), rest);
            }
        } else {
            mapValue(out, name, next, rest);
        }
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
