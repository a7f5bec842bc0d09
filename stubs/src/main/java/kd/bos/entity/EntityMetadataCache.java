/* Stand-in for the host platform: entity types by form id, read once from metadata/<formId>.json. */
package kd.bos.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.operate.Operations;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String formId) {
        return TYPES.computeIfAbsent(formId, MainEntityType::read);
    }

    /** A fresh copy of the form's type narrowed to the fields (and entry fields) that the paths name. */
    public static MainEntityType getSubDataEntityType(String formId, Set<String> fields) {
        MainEntityType type = MainEntityType.read(formId);
        Set<String> heads = new HashSet<>();
        for (String field : fields) {
            heads.add(field.split("\\.")[0]);
        }
        type.getFields().keySet().retainAll(heads);
        type.getEntries().keySet().retainAll(heads);
        for (Map.Entry<String, Map<String, String>> entry : type.getEntries().entrySet()) {
            if (!fields.contains(entry.getKey())) {
                entry.getValue().keySet().removeIf(name -> fields.stream().noneMatch(f -> (f + ".").startsWith(entry.getKey() + "." + name + ".")));
            }
        }
        return type;
    }

    public static Operations getDataEntityOperations(String entityTypeId) {
        return new Operations(getDataEntityType(entityTypeId).getOperationNumbers());
    }
}
