/* Stand-in for the host platform: the log ORM, reading log forms from the in-memory store. */
package kd.bos.logorm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class LogORM {

    public static LogORM create() {
        return new LogORM();
    }

    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, int pageIndex, int pageSize) {
        List<DynamicObject> found = DataStore.find(entity, filters, null);
        int from = Math.min(found.size(), Math.max(pageIndex, 0) * pageSize);
        return new DynamicObjectCollection(found.subList(from, Math.min(found.size(), from + pageSize)));
    }
}
