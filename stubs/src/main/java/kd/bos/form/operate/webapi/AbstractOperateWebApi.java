/* Stand-in for the host platform: a web API of a form, initialised with its request map. */
package kd.bos.form.operate.webapi;

import java.util.Map;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;

public abstract class AbstractOperateWebApi {

    protected String formId;
    protected Map<String, Object> data;

    public void initialize(String formId, Map<String, Object> data) {
        this.formId = formId;
        this.data = data;
    }

    public abstract ApiResult execute();

    /** The bill number field of the form ("number" when it names none). */
    protected String billNoField() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        return type instanceof BillEntityType && ((BillEntityType) type).getBillNo() != null ? ((BillEntityType) type).getBillNo() : "number";
    }
}
