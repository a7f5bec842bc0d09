/* Stand-in for the host platform: entity types by form id, read once from metadata/<formId>.json. */
package kd.bos.entity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.operate.Operations;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String formId) {
        return TYPES.computeIfAbsent(formId, MainEntityType::read);
    }

    public static MainEntityType getSubDataEntityType(String formId, Set<String> fields) {
        return getDataEntityType(formId);
    }

    public static Operations getDataEntityOperations(String entityTypeId) {
        return new Operations(getDataEntityType(entityTypeId).getOperationNumbers());
    }
}
