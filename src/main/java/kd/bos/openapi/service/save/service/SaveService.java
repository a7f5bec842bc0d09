/*
 * Saves the records of an open-API save through the platform's Save web API of the form.
 * initialize takes the form, records, options and judge keys. preExecute turns each record whose
 * judge-key values match a stored row of the form into an update of that row and sets the
 * OperationContext. execute hands the records to the web API and turns its result into one item
 * per record with the success and fail counts; releasePageCache drops the page that it cached.
 */
package kd.bos.openapi.service.save.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveService {

    private String formId;
    private List<Map<String, Object>> dataList;
    private Map<String, String> options;
    private List<String> judgeKeys;
    private AbstractOperateWebApi webApi;

    public void initialize(ApiSaveParam<ApiSavePlugin> param) {
        formId = param.getFormId();
        dataList = param.getDataList();
        options = param.getOptionsMap();
        judgeKeys = param.getKeyMap();
    }

    public void preExecute() {
        if (judgeKeys != null && !judgeKeys.isEmpty()) {
            for (Map<String, Object> data : dataList) {
                QFilter filter = null;
                for (String key : judgeKeys) {
                    QFilter condition = new QFilter(key, "=", data.get(key));
                    filter = filter == null ? condition : filter.and(condition);
                }
                DynamicObject row = QueryServiceHelper.queryOne(formId, "id", filter.toArray());
                if (row != null) {
                    data.put("id", row.getPkValue());
                }
            }
        }
        FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
        OperationContext context = new OperationContext();
        context.setAppId(formConfig.getAppId());
        context.setFormId(formId);
        context.setOpMethod("save");
        OperationContext.set(context);
    }

    @SuppressWarnings("unchecked")
    public ApiSaveResult execute() {
        String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
        webApi = FormMetadataCache.getFormOperationApi(entityTypeId, EntityMetadataCache.getDataEntityOperations(entityTypeId).getSave());
        Map<String, Object> request = new HashMap<>();
        request.put("datas", dataList);
        request.put("options", options);
        webApi.initialize(formId, request);
        Map<String, Object> data = (Map<String, Object>) webApi.execute().getData();
        ApiSaveResult result = new ApiSaveResult();
        for (Map<String, Object> item : (List<Map<String, Object>>) data.get("result")) {
            ApiSaveItemData itemData = new ApiSaveItemData();
            int index = (Integer) item.get("billIndex");
            itemData.setIndex(index);
            itemData.setBillStatus((Boolean) item.get("billStatus"));
            itemData.setId(item.get("id") == null ? null : String.valueOf(item.get("id")));
            itemData.setNumber(item.get("number") == null ? null : String.valueOf(item.get("number")));
            for (String message : (List<String>) item.get("errors")) {
                itemData.getErrors().add(new ApiSaveError(index, null, message));
            }
            result.getResult().add(itemData);
        }
        result.setSuccessCount((Integer) data.get("successCount"));
        result.setFailCount((Integer) data.get("failCount"));
        return result;
    }

    public void releasePageCache() {
        if (webApi instanceof Save) {
            ((Save) webApi).releasePageCache();
        }
    }
}
