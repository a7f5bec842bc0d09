/*
 * Stand-in for the host platform: data objects turned into nested maps of the selected fields:
 * top-level fields as values, a reference as a map, an entry as a list of maps, per the prefix
 * groups. A flat query row (keyed by field paths) gives an entry list of its one entry row.
 */
package kd.bos.openapi.handle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class PropertyHandleUtil {

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> toMapListRoot(String formId, String root, DynamicObject[] objects,
            Map<String, Set<String>> prefixMap) {
        Set<String> entries = EntityMetadataCache.getDataEntityType(formId).getEntries().keySet();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : objects) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Set<String>> group : prefixMap.entrySet()) {
                String prefix = root.equals(group.getKey()) ? "" : group.getKey() + ".";
                String head = prefix.split("\\.")[0];
                if (!entries.contains(head)) {
                    for (String member : group.getValue()) {
                        put(row, prefix + member, value(obj, prefix + member));
                    }
                    continue;
                }
                Object entryRows = obj.get(head);
                List<DynamicObject> list = entryRows instanceof Collection ? new ArrayList<>((Collection<DynamicObject>) entryRows) : List.of(obj);
                List<Map<String, Object>> maps = (List<Map<String, Object>>) row.computeIfAbsent(head, k -> new ArrayList<>());
                String rest = prefix.substring(head.length() + 1);
                for (int i = 0; i < list.size(); i++) {
                    if (maps.size() <= i) {
                        maps.add(new LinkedHashMap<>());
                    }
                    for (String member : group.getValue()) {
                        Object value = list.get(i) == obj ? value(obj, prefix + member) : value(list.get(i), rest + member);
                        put(maps.get(i), rest + member, value);
                    }
                }
            }
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String path, Object value) {
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(names[i], k -> new LinkedHashMap<>());
        }
        map.put(names[names.length - 1], value);
    }

    private static Object value(DynamicObject obj, String path) {
        List<Object> found = new ArrayList<>();
        QFilter.values(obj, path.split("\\."), 0, found);
        Object value = found.isEmpty() ? null : found.get(0);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
