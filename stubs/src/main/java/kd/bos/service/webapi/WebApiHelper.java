/* Stand-in for the host platform: turns a web API result's data into plain maps and lists. */
package kd.bos.service.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;

public class WebApiHelper {

    public static ApiResult convertStatusApiResult(ApiResult result) {
        result.setData(JSON.toJSON(plain(result.getData())));
        return result;
    }

    /** A data object as the map of its values, references and entry rows included. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getValues();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
