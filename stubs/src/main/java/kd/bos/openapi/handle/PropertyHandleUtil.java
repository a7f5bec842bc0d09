/* Stand-in for the host platform: data objects turned into nested maps of the selected fields. */
package kd.bos.openapi.handle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PropertyHandleUtil {

    public static List<Map<String, Object>> toMapListRoot(String formId, String root, DynamicObject[] objects,
            Map<String, Set<String>> prefixMap) {
        throw new UnsupportedOperationException("toMapListRoot");
    }
}
