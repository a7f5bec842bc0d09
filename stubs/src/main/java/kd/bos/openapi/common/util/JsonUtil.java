/* Stand-in for the host platform: JSON text with map fields in sorted order. */
package kd.bos.openapi.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {

    public static String toStringBySortField(Object value) {
        return JSON.toJSONString(value, SerializerFeature.MapSortField);
    }
}
