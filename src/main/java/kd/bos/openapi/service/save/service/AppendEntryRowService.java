/*
 * Adds the rows of each record of an append-entry-rows request to the entry of its bill through
 * the platform's AppendEntryRows web API, one item per bill.
 */
package kd.bos.openapi.service.save.service;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.params.ApiAppendEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;

public class AppendEntryRowService extends AbstractEntryRowService {

    public void initialize(ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin> param) {
        formId = param.getFormId();
        dataList = param.getDataList();
    }

    @Override
    String webApiClassName() {
        return "kd.bos.entity.operate.webapi.AppendEntryRows";
    }

    @Override
    void putRows(Map<String, Object> request, List<Map<String, Object>> rows) {
        request.put("rows", rows);
    }
}
