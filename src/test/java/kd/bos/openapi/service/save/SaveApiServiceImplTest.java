/*
 * Tests the save API through three registrations built from one field template. save maps note
 * onto remark; byno does the same but marks billno as a judge key, so a matching bill is updated;
 * bad maps note onto a property the form lacks. The store starts with material 101 numbered M001
 * and bill 201 numbered B001 in status C, under account a1. The tests cover new bills with
 * references and entries, updates by judge key, records that fail mapping, a number already in
 * use, a duplicate request held off by a lock, a limit on the record count, and release of the
 * page cache after a failure.
 */
package kd.bos.openapi.service.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.OpenApiHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.exception.KDException;
import kd.bos.openapi.api.result.ApiSaveItemData;
import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;

class SaveApiServiceImplTest {

    /**
     * billno is required and its judgeKey flag is filled in per API; material is an object
     * resolved by number, entry an array, and note's property is also filled in per API.
     */
    private static final String FIELDS = "[{'name':'billno','prop':'billno','required':true,'judgeKey':%s},"
        + "{'name':'material','prop':'material','type':'object'},{'name':'note','prop':'%s'},"
        + "{'name':'entry','prop':'entry','type':'array'}]";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        OpenApiHost.load(JSON.parseObject(("{'context':{'accountId':'a1'},'rows':{'demo_material':[{'id':101,'number':'M001'}],"
            + "'demo_bill':[{'id':201,'billno':'B001','billstatus':'C'}]},'apis':[" + api("save", false, "remark") + ","
            + api("byno", true, "remark") + "," + api("bad", false, "nosuch") + "]}").replace('\'', '"')));
    }

    /**
     * The API id equals its URL suffix, and the lock key in the lock test depends on that id.
     */
    private static String api(String url, boolean judgeKey, String noteProp) {
        return "{'url':'/t/" + url + "','id':'" + url + "','type':'save','formId':'demo_bill','requestList':"
            + String.format(FIELDS, judgeKey, noteProp) + "}";
    }

    @SuppressWarnings("unchecked")
    private static ApiServiceData<ApiSaveResult> save(String url, String records) {
        // Records go under data.data, with single quotes turned into double quotes first.
        return (ApiServiceData<ApiSaveResult>) OpenApiHost.api(JSON.parseObject(
            ("{'api':'/t/" + url + "','data':{'data':" + records + "}}").replace('\'', '"')));
    }

    private static List<DynamicObject> bills(String billno) {
        // Finds bills by number directly in the store, to prove what was or was not saved.
        return DataStore.find("demo_bill", new kd.bos.orm.query.QFilter("billno", "=", billno).toArray(), null);
    }

    @Test
    void savesNewBillsWithEntriesAndReferencesByNumber() {
        // Both the header material and the entry material are given as a number, M001, which
        // resolves to id 101.
        ApiServiceData<ApiSaveResult> result = save("save", "[{'billno':'S1','material':{'number':'M001'},"
            + "'entry':[{'material':{'number':'M001'},'qty':2}]},{'billno':'S2'}]");
        assertTrue(result.isStatus());
        List<ApiSaveItemData> items = result.getResponse().getData().getResult();
        assertEquals(2, result.getResponse().getData().getSuccessCount());
        DynamicObject saved = DataStore.load("demo_bill", items.get(0).getId());
        assertEquals("S1", items.get(0).getNumber());
        // A newly saved bill gets status A.
        assertEquals("A", saved.get("billstatus"));
        assertEquals(101L, ((DynamicObject) saved.get("material")).getPkValue());
        // The entry quantity is stored as a BigDecimal, so it is compared with new BigDecimal(2),
        // not with the integer 2.
        assertEquals(new BigDecimal(2), ((List<DynamicObject>) saved.get("entry")).get(0).get("qty"));
        assertEquals(1, bills("S2").size());
    }

    @Test
    void judgeKeysUpdateTheMatchingRowAndRefuseRepeats() {
        // With billno as judge key, B001 matches bill 201, which is updated in place: the answer
        // reports id 201, remark changes, status C stays, and no bill is added.
        ApiServiceData<ApiSaveResult> result = save("byno", "[{'billno':'B001','note':'changed'}]");
        assertEquals("201", result.getResponse().getData().getResult().get(0).getId());
        assertEquals("changed", DataStore.load("demo_bill", 201).get("remark"));
        assertEquals("C", DataStore.load("demo_bill", 201).get("billstatus"));
        assertEquals(1, DataStore.find("demo_bill", null, null).size());

        // Two records with the same judge key in one request are refused as a whole, and nothing
        // is saved.
        assertThrows(OpenApiException.class, () -> save("byno", "[{'billno':'S1'},{'billno':'S1'}]"));
        assertTrue(bills("S1").isEmpty());
    }

    @Test
    void aFailedMappingFailsEveryRecordAndSavesNothing() {
        // The second record lacks the required billno; the mapping failure fails both records and
        // saves neither.
        ApiServiceData<ApiSaveResult> result = save("save", "[{'billno':'S1'},{'note':'no billno'}]");
        assertFalse(result.isStatus());
        assertEquals("400", result.getErrorCode());
        assertEquals(2, result.getResponse().getData().getFailCount());
        // The first reported error is for record index 1, the second record, with key billno.
        assertEquals("billno", result.getResponse().getData().getResult().get(0).getErrors().get(0).getKey());
        assertEquals(1, result.getResponse().getData().getResult().get(0).getIndex());
        assertTrue(bills("S1").isEmpty());
    }

    @Test
    void aBillNumberInUseRefusesOnlyItsRecord() {
        // Without a judge key, B001 is already in use, so only that record fails with 601 while S2
        // is saved.
        ApiServiceData<ApiSaveResult> result = save("save", "[{'billno':'B001'},{'billno':'S2'}]");
        assertEquals("601", result.getErrorCode());
        assertEquals(result.getResponse().getData().fetchFirstErrorMessage(), result.getMessage());
        assertFalse(result.getResponse().getData().getResult().get(0).isBillStatus());
        assertTrue(result.getResponse().getData().getResult().get(1).isBillStatus());
        assertEquals(1, bills("B001").size());
        assertEquals(1, bills("S2").size());
    }

    @Test
    void anIdenticalRequestWaitsForTheLockAndIsRefused() throws Exception {
        // The digest is taken over this re-serialised form of the request data, which must match
        // what the save computes for the same records for the locks to collide.
        String input = JSON.toJSONString(JSON.parseObject("{\"data\":[{\"billno\":\"S3\"}]}"));
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            // The key joins account a1, a fixed marker, API id save and the SHA-256 hex of the
            // request data; holding it makes the save see an identical request already in
            // progress.
            try (DLock lock = DLock.create("a1_ChkRepSave_save_" + DigestUtils.sha256Hex(input), "test").fastMode()) {
                lock.tryLock(0);
                held.countDown();
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        holder.start();
        // Waits until the holder owns the lock before saving.
        held.await();
        ApiServiceData<ApiSaveResult> result = save("save", "[{'billno':'S3'}]");
        // The lock is released only after the save returns, so the save runs entirely while the
        // lock is held.
        done.countDown();
        holder.join();
        // The save is refused with 602, and S3 is not stored.
        assertEquals("602", result.getErrorCode());
        assertTrue(bills("S3").isEmpty());
    }

    @Test
    void moreRecordsThanTheMaximumAreRefused() {
        // Limits a request to one record; the finally block clears the limit for other tests.
        System.setProperty("max_bill_count", "1");
        try {
            OpenApiException e = assertThrows(OpenApiException.class, () -> save("save", "[{'billno':'S1'},{'billno':'S2'}]"));
            assertEquals("400", e.getCode());
            // The message quotes the limit.
            assertTrue(e.getMessage().contains("1"));
        } finally {
            System.clearProperty("max_bill_count");
        }
    }

    @Test
    void thePageCacheIsReleasedAfterAFailedSave() {
        // nosuch is not a property of demo_bill, so the save throws, and the page cache must be
        // empty afterwards.
        assertThrows(KDException.class, () -> save("bad", "[{'billno':'S1','note':'x'}]"));
        assertEquals(0, Save.getCachedPageCount());
    }
}
