/*
 * Tests the APIs that append and delete entry rows of existing bills, registered at /t/append and
 * /t/delete. Each request is a list of bill records with an id and an entry list: appended rows
 * get new ids, and deletions name rows by id. A bill that does not exist fails only its own record
 * while the other records are still applied.
 */
package kd.bos.openapi.service.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.OpenApiHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.orm.DataStore;

class EntryRowsApiServiceImplTest {

    @BeforeEach
    void setUp() {
        // Starts from bill 201 with one entry row and bill 202 with two, ids 301 to 303.
        DataStore.clear();
        OpenApiHost.load(JSON.parseObject(("{'rows':{'demo_bill':[{'id':201,'billno':'B001','entry':[{'id':301,'qty':1}]},"
            + "{'id':202,'billno':'B002','entry':[{'id':302,'qty':2},{'id':303,'qty':3}]}]},"
            + "'apis':[{'url':'/t/append','type':'appendEntryRows','formId':'demo_bill'},"
            + "{'url':'/t/delete','type':'deleteEntryRows','formId':'demo_bill'}]}").replace('\'', '"')));
    }

    @SuppressWarnings("unchecked")
    private static ApiServiceData<ApiSaveResult> call(String url, String records) {
        // Nests the records under data.data, the shape these APIs read.
        return (ApiServiceData<ApiSaveResult>) OpenApiHost.api(JSON.parseObject(
            ("{'api':'/t/" + url + "','data':{'data':" + records + "}}").replace('\'', '"')));
    }

    /**
     * Reads a bill's entry rows straight from the store rather than through the API.
     */
    private static List<DynamicObject> rows(long billId) {
        return (List<DynamicObject>) DataStore.load("demo_bill", billId).get("entry");
    }

    @Test
    void appendsRowsToEachBill() {
        // Bill 201 goes from one row to three and 202 from two to three; the answer names the
        // first bill by its number.
        ApiServiceData<ApiSaveResult> result = call("append", "[{'id':201,'entry':[{'qty':5},{'qty':6}]},{'id':202,'entry':[{'qty':7}]}]");
        assertTrue(result.isStatus());
        assertEquals("B001", result.getResponse().getData().getResult().get(0).getNumber());
        assertEquals(3, rows(201).size());
        assertEquals(3, rows(202).size());
        // The first appended row gets an id above every existing entry id, the highest being 303.
        assertTrue(DataStore.toLong(rows(201).get(2).getPkValue()) > 303);
    }

    @Test
    void deletesTheNamedRowsAndKeepsTheOthers() {
        // Only 302 is named, so 303 is the single row left.
        ApiServiceData<ApiSaveResult> result = call("delete", "[{'id':202,'entry':[{'id':302}]}]");
        assertTrue(result.isStatus());
        assertEquals(1, rows(202).size());
        assertEquals(303L, rows(202).get(0).getPkValue());
    }

    @Test
    void anUnknownBillFailsItsItemOnly() {
        // Bill 999 does not exist, so its item fails with code 601 and a message naming the id,
        // while 201 still gains its row and ends with two.
        ApiServiceData<ApiSaveResult> result = call("append", "[{'id':999,'entry':[{'qty':1}]},{'id':201,'entry':[{'qty':2}]}]");
        assertFalse(result.isStatus());
        assertEquals("601", result.getErrorCode());
        assertEquals("单据不存在：999", result.getMessage());
        assertFalse(result.getResponse().getData().getResult().get(0).isBillStatus());
        assertEquals(1, result.getResponse().getData().getFailCount());
        assertEquals(2, rows(201).size());
    }
}
