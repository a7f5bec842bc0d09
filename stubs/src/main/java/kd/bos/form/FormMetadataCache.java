/*
 * Stand-in for the host platform: form configurations and their operation web APIs: Save for the
 * form's save operation, Operate for the others.
 */
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.webapi.Operate;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        return new FormConfig(type.getName(), type.getAppId());
    }

    public static AbstractOperateWebApi getFormOperationApi(String entityTypeId, String opNumber) {
        String save = EntityMetadataCache.getDataEntityOperations(entityTypeId).getSave();
        return opNumber != null && opNumber.equals(save) ? new Save() : new Operate(opNumber);
    }
}
