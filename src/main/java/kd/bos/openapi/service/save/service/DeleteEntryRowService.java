/*
 * Removes the entry rows that each record of a delete-entry-rows request names by id from its
 * bill through the platform's DeleteEntryRows web API, one item per bill.
 */
package kd.bos.openapi.service.save.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.params.ApiDeleteEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;

public class DeleteEntryRowService extends AbstractEntryRowService {

    public void initialize(ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin> param) {
        formId = param.getFormId();
        dataList = param.getDataList();
    }

    @Override
    String webApiClassName() {
        return "kd.bos.entity.operate.webapi.DeleteEntryRows";
    }

    @Override
    void putRows(Map<String, Object> request, List<Map<String, Object>> rows) {
        List<Object> entryIds = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            entryIds.add(row.get("id"));
        }
        request.put("entryIds", entryIds);
    }
}
