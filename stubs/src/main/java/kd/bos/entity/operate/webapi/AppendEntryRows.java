/* Stand-in for the host platform: the web API adding the request's rows to an entry of a bill. */
package kd.bos.entity.operate.webapi;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

public class AppendEntryRows extends EntryRowsWebApi {

    @SuppressWarnings("unchecked")
    @Override
    String change(DynamicObjectCollection rows, String entryKey) {
        rows.addAll((Collection<DynamicObject>) DataStore.fromMap(formId, Map.of(entryKey, data.get("rows"))).get(entryKey));
        return null;
    }
}
