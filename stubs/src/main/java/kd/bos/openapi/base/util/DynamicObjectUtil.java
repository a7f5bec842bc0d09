/* Stand-in for the host platform: data objects serialised as maps. */
package kd.bos.openapi.base.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DynamicObjectUtil {

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] objects, MainEntityType type, boolean serializeDefaultValue) {
        throw new UnsupportedOperationException("serializeToMap");
    }
}
