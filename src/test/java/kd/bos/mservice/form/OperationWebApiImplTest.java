/*
 * Exercises OperationWebApiImpl's form operations on a host loaded with two materials and one bill
 * that has one entry row. The main test walks one bill through save, submit and audit, then shows
 * that delete is refused and that the operation context keeps the last operation. The other tests
 * cover loading by number, appending and deleting entry rows, forms that lack an operation, and
 * how malformed input and failed saves are reported. Each answer is a JSON text with success,
 * message and data fields, read back through parse.
 */
package kd.bos.mservice.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.OpenApiHost;
import kd.bos.context.OperationContext;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;

class OperationWebApiImplTest {

    private final OperationWebApiImpl api = new OperationWebApiImpl();

    @BeforeEach
    void setUp() {
        // Cleared before loading so each test starts from exactly these rows and ids.
        DataStore.clear();
        OpenApiHost.load(JSON.parseObject(("{'rows':{'demo_material':[{'id':101,'number':'M001','enable':'1'},{'id':102,'number':'M002','enable':'0'}],"
            + "'demo_bill':[{'id':201,'billno':'B001','billstatus':'A','entry':[{'id':301,'qty':5}]}]}}").replace('\'', '"')));
    }

    private static JSONObject parse(String text) {
        return JSON.parseObject(text);
    }

    @Test
    void savesSubmitsAuditsAndRefusesToDeleteAnAuditedBill() {
        JSONObject saved = parse(api.save("demo_bill", "{\"data\":{\"billno\":\"W1\",\"material\":{\"number\":\"M001\"}}}"));
        assertTrue(saved.getBooleanValue("success"));
        // The new bill's id is taken from the first item of data.result and reused as the pkIds
        // argument of the later calls.
        long id = saved.getJSONObject("data").getJSONArray("result").getJSONObject(0).getLongValue("id");
        String pkIds = "{\"pkIds\":[" + id + "]}";
        assertTrue(parse(api.submit("demo_bill", pkIds)).getBooleanValue("success"));
        assertTrue(parse(api.audit("demo_bill", pkIds)).getBooleanValue("success"));
        // After audit the bill's status is C; delete is refused with the audited-bill message and
        // the row stays in the store.
        JSONObject deleted = parse(api.delete("demo_bill", pkIds));
        assertFalse(deleted.getBooleanValue("success"));
        assertEquals("已审核的单据不能删除。", deleted.getString("message"));
        assertEquals("C", DataStore.load("demo_bill", id).get("billstatus"));
        // The operation context reflects the refused delete, the last call made, under app id
        // demo.
        assertEquals("delete", OperationContext.get().getOpMethod());
        assertEquals("demo", OperationContext.get().getAppId());
        // statusConvert flips each material's enable flag: 101 goes from 1 to 0 and 102 from 0 to
        // 1.
        assertTrue(parse(api.statusConvert("demo_material", "{\"pkIds\":[101,102]}")).getBooleanValue("success"));
        assertEquals("0", DataStore.load("demo_material", 101).get("enable"));
        assertEquals("1", DataStore.load("demo_material", 102).get("enable"));
    }

    @Test
    void formsWithoutTheOperation() {
        // demo_log has no save operation, so the save throws; statusConvert on a bill returns null
        // instead.
        assertThrows(KDException.class, () -> api.save("demo_log", "{\"data\":{}}"));
        assertNull(api.statusConvert("demo_bill", "{\"pkIds\":[201]}"));
    }

    @Test
    void loadsABillByNumberWithItsEntryRows() {
        // Loading by number returns the bill with its entry rows nested under entry.
        JSONObject data = parse(api.loadSingle("demo_bill", "{\"number\":\"B001\"}")).getJSONObject("data");
        assertEquals(201, data.getIntValue("id"));
        assertEquals(5, data.getJSONArray("entry").getJSONObject(0).getIntValue("qty"));
    }

    @Test
    void appendsAndDeletesEntryRows() {
        JSONObject appended = parse(api.appendEntryRows("demo_bill", "{\"pkId\":201,\"entryKey\":\"entry\",\"rows\":[{\"qty\":7}]}"));
        // The append answer reports the bill by its number, B001.
        assertEquals("B001", appended.getJSONObject("data").getString("number"));
        assertTrue(parse(api.deleteEntryRows("demo_bill", "{\"pkId\":201,\"entryKey\":\"entry\",\"entryIds\":[301]}")).getBooleanValue("success"));
        // After 301 is deleted only the appended row is left, with qty 7 and a newly assigned
        // positive id.
        JSONObject row = parse(api.loadSingle("demo_bill", "{\"pkId\":201}")).getJSONObject("data").getJSONArray("entry").getJSONObject(0);
        assertEquals(7, row.getIntValue("qty"));
        assertTrue(row.getLongValue("id") > 0);
        // Deleting 301 a second time is answered with a message naming the missing entry id.
        JSONObject unknown = parse(api.deleteEntryRows("demo_bill", "{\"pkId\":201,\"entryKey\":\"entry\",\"entryIds\":[301]}"));
        assertEquals("分录行不存在：301", unknown.getString("message"));
    }

    @Test
    void badJsonIsABadRequestQuotingAtMost10000Characters() {
        // The object is never closed, so the JSON is unreadable; the message quotes only its first
        // 10000 characters.
        String data = "{\"data\":" + "x".repeat(20000);
        OpenApiException e = assertThrows(OpenApiException.class, () -> api.save("demo_bill", data));
        assertEquals("400", e.getCode());
        assertTrue(e.getMessage().endsWith(",jsonData:" + data.substring(0, 10000)));
    }

    @Test
    void thePageCacheIsReleasedAfterAFailedSave() {
        // The unknown field nosuch makes the save fail, and no cached page may outlive the
        // failure.
        assertThrows(KDException.class, () -> api.save("demo_bill", "{\"data\":{\"nosuch\":1}}"));
        assertEquals(0, Save.getCachedPageCount());
    }
}
