/*
 * Stand-in for the host platform: the save web API of a form. The request is {"data": {...}} or
 * {"datas": [...]}; a row with an existing id updates it, others are inserted (a new bill in
 * status A), and a row whose bill number another row uses is refused. The data of the result has
 * one item per row and the counts. execute caches a page, releasePageCache drops it.
 */
package kd.bos.entity.operate.webapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class Save extends AbstractOperateWebApi {

    private static final Set<String> PAGES = ConcurrentHashMap.newKeySet();

    private String pageId;

    /** The count of pages cached and not yet released. */
    public static int getCachedPageCount() {
        return PAGES.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ApiResult execute() {
        pageId = UUID.randomUUID().toString();
        PAGES.add(pageId);
        List<Map<String, Object>> rows = data.containsKey("datas") ? (List<Map<String, Object>>) data.get("datas")
            : List.of((Map<String, Object>) data.get("data"));
        String billNo = billNoField();
        List<Map<String, Object>> items = new ArrayList<>();
        String firstError = null;
        int successCount = 0;
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            Object id = row.get("id");
            Object number = row.get(billNo);
            List<String> errors = new ArrayList<>();
            if (number != null && !DataStore.find(formId, new QFilter[] {new QFilter(billNo, "=", number),
                new QFilter("id", "!=", id)}, null).isEmpty()) {
                errors.add("编号 " + number + " 已被其他数据使用。");
                firstError = firstError == null ? errors.get(0) : firstError;
            } else {
                boolean isNew = id == null || DataStore.load(formId, id) == null;
                DynamicObject obj = DataStore.fromMap(formId, row);
                if (isNew && obj.getDataEntityType().getFields().containsKey("billstatus")) {
                    obj.set("billstatus", "A");
                }
                DataStore.save(obj);
                id = obj.getPkValue();
                number = obj.get(billNo);
                successCount++;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("billIndex", i);
            item.put("billStatus", errors.isEmpty());
            item.put("id", id);
            item.put("number", number);
            item.put("errors", errors);
            items.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("successCount", successCount);
        result.put("failCount", rows.size() - successCount);
        result.put("result", items);
        ApiResult apiResult = firstError == null ? ApiResult.success(result) : ApiResult.fail(firstError);
        apiResult.setData(result);
        return apiResult;
    }

    public void releasePageCache() {
        if (pageId != null) {
            PAGES.remove(pageId);
        }
    }
}
