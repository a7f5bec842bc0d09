/* Stand-in for the host platform: loads and creates data objects through the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.newObject(entity);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entity, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * selectFields is ignored: the whole stored object returns, where the platform loads only the
     * listed fields.
     */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        List<DynamicObject> found = DataStore.find(entity, filters, orderBy);
        int from = Math.min(found.size(), Math.max(pageIndex, 0) * pageSize);
        return found.subList(from, Math.min(found.size(), from + pageSize)).toArray(new DynamicObject[0]);
    }

    /** As load, for a user with a view grant on the form; others get no rows. */
    public static DynamicObject[] loadWithPermAndBdCtrl(String entity, String selectFields, QFilter[] filters,
            String orderBy, int pageIndex, int pageSize, String appId, Map<String, Object> customParam) {
        // customParam is ignored and only the view grant is checked.
        if (!PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), appId, entity)) {
            return new DynamicObject[0];
        }
        return load(entity, selectFields, filters, orderBy, pageIndex, pageSize);
    }
}
