/* Stand-in for the host platform: a save plugin of the host example; it upper-cases each record's billno. */
package demo;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiSavePlugin;

public class UpperCaseBillNoPlugin implements ApiSavePlugin {

    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> dataList) {
        for (Map<String, Object> data : dataList) {
            if (data.get("billno") != null) {
                data.put("billno", data.get("billno").toString().toUpperCase());
            }
        }
        return dataList;
    }
}
