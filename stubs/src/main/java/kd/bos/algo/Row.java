/* Stand-in for the host platform: a row of a data set; its text is the row as a JSON object. */
package kd.bos.algo;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(values, SerializerFeature.WriteMapNullValue);
    }
}
