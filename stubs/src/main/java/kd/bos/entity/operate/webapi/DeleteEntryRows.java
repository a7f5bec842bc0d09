/* Stand-in for the host platform: the web API removing the entry rows of a bill named by entryIds. */
package kd.bos.entity.operate.webapi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

public class DeleteEntryRows extends EntryRowsWebApi {

    @Override
    String change(DynamicObjectCollection rows, String entryKey) {
        for (Object id : (List<?>) data.get("entryIds")) {
            if (!rows.removeIf(row -> DataStore.toLong(row.getPkValue()) == DataStore.toLong(id))) {
                return "分录行不存在：" + id;
            }
        }
        return null;
    }
}
