/* Stand-in for the host platform: the param of an entry-rows API: one record per bill. */
package kd.bos.openapi.api.params;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;

public class ApiDeleteEntryRowsParam<T extends ApiDeleteEntryRowsPlugin> extends ApiParam<List<Map<String, Object>>, T> {

    private List<Map<String, Object>> dataList;

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }
}
