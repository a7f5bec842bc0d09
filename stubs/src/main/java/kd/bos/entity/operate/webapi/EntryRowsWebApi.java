/*
 * Stand-in for the host platform: the common part of the entry-row web APIs. The request names
 * the bill (pkId) and the entry (entryKey); an unknown bill or entry, or a refused change, fails
 * with a message, else the changed bill is stored and its id and number come back.
 */
package kd.bos.entity.operate.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.orm.DataStore;

abstract class EntryRowsWebApi extends AbstractOperateWebApi {

    @Override
    public ApiResult execute() {
        DynamicObject bill = DataStore.load(formId, data.get("pkId"));
        String entryKey = (String) data.get("entryKey");
        if (bill == null) {
            return ApiResult.fail("单据不存在：" + data.get("pkId"));
        }
        if (!bill.getDataEntityType().getEntries().containsKey(entryKey)) {
            return ApiResult.fail("分录不存在：" + entryKey);
        }
        String error = change((DynamicObjectCollection) bill.get(entryKey), entryKey);
        if (error != null) {
            return ApiResult.fail(error);
        }
        DataStore.save(bill);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", bill.getPkValue());
        out.put("number", bill.get(billNoField()));
        return ApiResult.success(out);
    }

    /** Changes the entry rows of the bill; an error message refuses the change. */
    abstract String change(DynamicObjectCollection rows, String entryKey);
}
