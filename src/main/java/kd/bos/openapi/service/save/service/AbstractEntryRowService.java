/*
 * The common part of AppendEntryRowService and DeleteEntryRowService. Each record names a bill by
 * "id" and carries its rows under the entry key, the first list-valued field other than "id".
 * execute hands each bill's rows to the platform's entry-row web API, created by name as
 * OperationWebApiImpl does, and turns each ApiResult into that bill's item: billStatus true with
 * the bill's id and number, or false with the web API's message as its error.
 */
package kd.bos.openapi.service.save.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;

abstract class AbstractEntryRowService {

    protected String formId;
    protected List<Map<String, Object>> dataList;

    public void preExecute() {
    }

    @SuppressWarnings("unchecked")
    public ApiSaveResult execute() {
        ApiSaveResult result = new ApiSaveResult();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> data = dataList.get(i);
            String entryKey = null;
            for (Map.Entry<String, Object> field : data.entrySet()) {
                if (entryKey == null && !"id".equals(field.getKey()) && field.getValue() instanceof List) {
                    entryKey = field.getKey();
                }
            }
            Map<String, Object> request = new HashMap<>();
            request.put("pkId", data.get("id"));
            request.put("entryKey", entryKey);
            putRows(request, entryKey == null ? List.of() : (List<Map<String, Object>>) data.get(entryKey));
            AbstractOperateWebApi webApi = (AbstractOperateWebApi) TypesContainer.createInstance(webApiClassName());
            webApi.initialize(formId, request);
            ApiResult apiResult = webApi.execute();
            Map<String, Object> bill = apiResult.isSuccess() ? (Map<String, Object>) apiResult.getData() : data;
            ApiSaveItemData item = new ApiSaveItemData();
            item.setIndex(i);
            item.setBillStatus(apiResult.isSuccess());
            item.setId(bill.get("id") == null ? null : String.valueOf(bill.get("id")));
            item.setNumber(bill.get("number") == null ? null : String.valueOf(bill.get("number")));
            if (!apiResult.isSuccess()) {
                item.getErrors().add(new ApiSaveError(i, entryKey, apiResult.getMessage()));
            }
            result.getResult().add(item);
        }
        int successCount = (int) result.getResult().stream().filter(ApiSaveItemData::isBillStatus).count();
        result.setSuccessCount(successCount);
        result.setFailCount(dataList.size() - successCount);
        return result;
    }

    /** The class name of the entry-row web API. */
    abstract String webApiClassName();

    /** Puts the record's rows into the web API's request. */
    abstract void putRows(Map<String, Object> request, List<Map<String, Object>> rows);
}
