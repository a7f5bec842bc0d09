/* Stand-in for the host platform: form configurations and their operation web APIs. */
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        return new FormConfig(type.getName(), type.getAppId());
    }

    public static AbstractOperateWebApi getFormOperationApi(String entityTypeId, String opNumber) {
        throw new UnsupportedOperationException("getFormOperationApi");
    }
}
