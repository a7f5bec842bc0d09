/*
 * Stand-in for the host platform: data objects serialised as maps by the fields of an entity type:
 * id and each field, a reference as the referenced object's values, an entry as a list of row
 * maps. Without serializeDefaultValue, empty values are left out.
 */
package kd.bos.openapi.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DynamicObjectUtil {

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] objects, MainEntityType type, boolean serializeDefaultValue) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : objects) {
            rows.add(toMap(obj, type.getFields().keySet(), type.getEntries(), serializeDefaultValue));
        }
        return rows;
    }

    private static Map<String, Object> toMap(DynamicObject obj, Set<String> fields, Map<String, Map<String, String>> entries,
            boolean serializeDefaultValue) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", obj.getPkValue());
        for (String field : fields) {
            Object value = obj.get(field);
            put(map, field, value instanceof DynamicObject ? new LinkedHashMap<>(((DynamicObject) value).getValues()) : value,
                serializeDefaultValue);
        }
        for (Map.Entry<String, Map<String, String>> entry : entries.entrySet()) {
            List<Map<String, Object>> entryRows = new ArrayList<>();
            for (DynamicObject entryRow : (Collection<DynamicObject>) obj.get(entry.getKey())) {
                entryRows.add(toMap(entryRow, entry.getValue().keySet(), Map.of(), serializeDefaultValue));
            }
            put(map, entry.getKey(), entryRows, serializeDefaultValue);
        }
        return map;
    }

    private static void put(Map<String, Object> map, String field, Object value, boolean serializeDefaultValue) {
        if (serializeDefaultValue || value != null && !"".equals(value)) {
            map.put(field, value);
        }
    }
}
