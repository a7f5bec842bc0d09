/* Stand-in for the host platform: the ORM's count over the in-memory store. */
package kd.bos.orm;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public int count(String algoKey, String entity, String field, QFilter[] filters, WithEntityEntryDistinctable distinct) {
        return DataStore.find(entity, filters, null).size();
    }
}
