/* Stand-in for the host platform: a save API plugin: it may rewrite the records before the save. */
package kd.bos.openapi.api.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.upper.ApiPlugin;

public interface ApiSavePlugin extends ApiPlugin {

    default List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> dataList) {
        return dataList;
    }
}
