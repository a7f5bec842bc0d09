/*
 * Tests the delete API that the host registers at /test/delete for demo_bill, mapping the request
 * field billno onto the billno property. Four bills T1 to T4 are loaded once, with statuses A, B,
 * C and A, and the first two tests delete disjoint pairs so neither depends on the other running
 * first. Each result lists every matched bill with its number and whether it was deleted. A bill
 * in status C is refused while the rest of the request still goes through.
 */
package kd.bos.openapi.service.delete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.OpenApiHost;
import kd.bos.openapi.api.result.ApiDeleteResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.api.result.BaseFilterItemData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;

class DeleteApiServiceImplTest {

    @BeforeAll
    static void setUp() {
        // Loaded once with fixed ids, so DataStore.load by id shows whether each bill survived.
        OpenApiHost.load(JSON.parseObject("{\"rows\": {\"demo_bill\": ["
            + "{\"id\": 9501, \"billno\": \"T1\", \"billstatus\": \"A\"}, {\"id\": 9502, \"billno\": \"T2\", \"billstatus\": \"B\"},"
            + "{\"id\": 9503, \"billno\": \"T3\", \"billstatus\": \"C\"}, {\"id\": 9504, \"billno\": \"T4\", \"billstatus\": \"A\"}]},"
            + "\"apis\": [{\"url\": \"/test/delete\", \"type\": \"delete\", \"formId\": \"demo_bill\","
            + " \"requestList\": [{\"name\": \"billno\", \"prop\": \"billno\"}]}]}"));
    }

    @SuppressWarnings("unchecked")
    private static ApiServiceData<ApiDeleteResult> delete(String data) {
        // Wraps the data object in the host's call envelope for /test/delete.
        return (ApiServiceData<ApiDeleteResult>) OpenApiHost.api(JSON.parseObject("{\"api\": \"/test/delete\", \"data\": " + data + "}"));
    }

    @Test
    void deletesTheMatchingBillsAndReportsTheirNumbers() {
        // Statuses A and B can both be deleted, so both items report success.
        ApiServiceData<ApiDeleteResult> result = delete("{\"billno\": [\"T1\", \"T2\"]}");
        assertTrue(result.isStatus());
        List<BaseFilterItemData> items = result.getResponse().getData().getResult();
        assertEquals(List.of("T1", "T2"), items.stream().map(BaseFilterItemData::getNumber).toList());
        assertTrue(items.get(0).isBillStatus() && items.get(1).isBillStatus());
        assertNull(DataStore.load("demo_bill", 9501L));
        assertNull(DataStore.load("demo_bill", 9502L));
    }

    @Test
    void anAuditedBillIsRefusedAndTheOthersStillGo() {
        // T3 has status C and is refused while T4 is deleted, giving one success, one failure and
        // an overall Data_Invalid.
        ApiServiceData<ApiDeleteResult> result = delete("{\"billno\": [\"T3\", \"T4\"]}");
        assertFalse(result.isStatus());
        assertEquals(ApiErrorCode.Data_Invalid.getStatusCode(), result.getErrorCode());
        ApiDeleteResult data = result.getResponse().getData();
        assertEquals(1, data.getSuccessCount());
        assertEquals(1, data.getFailCount());
        BaseFilterItemData audited = data.getResult().get(0);
        assertEquals("T3", audited.getNumber());
        assertFalse(audited.isBillStatus());
        // The overall message is the refused bill's only error.
        assertEquals(List.of(result.getMessage()), audited.getErrors());
        assertNotNull(DataStore.load("demo_bill", 9503L));
        assertNull(DataStore.load("demo_bill", 9504L));
    }

    @Test
    void anEmptyFilterAndAFilterMatchingNothingAreBadRequests() {
        // A request with no filter value is refused instead of deleting every bill.
        OpenApiException empty = assertThrows(OpenApiException.class, () -> delete("{}"));
        assertEquals(ApiErrorCode.HTTP_BAD_REQUEST, empty.getErrorCode());
        // A single value works as well as an array; when nothing matches, the message quotes the
        // filter that was built.
        OpenApiException none = assertThrows(OpenApiException.class, () -> delete("{\"billno\": \"T9\"}"));
        assertEquals(ApiErrorCode.HTTP_BAD_REQUEST, none.getErrorCode());
        assertTrue(none.getMessage().contains("billno = 'T9'"), none.getMessage());
    }
}
