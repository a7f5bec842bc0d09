/* Stand-in for the host platform: the web API loading one row of a form by {"pkId"} or {"number"}. */
package kd.bos.entity.operate.webapi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class Load extends AbstractOperateWebApi {

    @Override
    public ApiResult execute() {
        Object pkId = data.get("pkId");
        List<DynamicObject> found = pkId != null ? DataStore.find(formId, new QFilter("id", "=", pkId).toArray(), null)
            : DataStore.find(formId, new QFilter(billNoField(), "=", data.get("number")).toArray(), null);
        return found.isEmpty() ? ApiResult.fail("数据不存在。") : ApiResult.success(found.get(0));
    }
}
