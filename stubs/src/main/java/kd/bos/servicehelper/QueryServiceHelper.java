/* Stand-in for the host platform: flat queries over the in-memory store. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(DataStore.query(entity, selectFields, filters, null));
    }

    /** The first top rows in the given order. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<DynamicObject> rows = DataStore.query(entity, selectFields, filters, orderBys);
        return new DynamicObjectCollection(rows.subList(0, Math.min(Math.max(top, 0), rows.size())));
    }

    /** At most top of the flat rows, in the given order, as a data set. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : query(entity, selectFields, filters, orderBy, top)) {
            rows.add(new Row(row.getValues()));
        }
        return new DataSet(rows);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entity, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters, null).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : DataStore.find(entity, filters, orderBy)) {
            if (ids.size() < top) {
                ids.add(obj.getPkValue());
            }
        }
        return ids;
    }

    /** The count of rows that a user with a view grant on the form sees; others see none. */
    public static int queryCountWithPermAndBdCtrl(String algoKey, String entity, String field, QFilter[] filters,
            String appId, Map<String, Object> customParam, WithEntityEntryDistinctable distinct) {
        // algoKey, field, customParam and distinct are ignored here; after the view-grant check,
        // the count is simply of the stored objects matching the filters.
        if (!PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), appId, entity)) {
            return 0;
        }
        return DataStore.find(entity, filters, null).size();
    }
}
