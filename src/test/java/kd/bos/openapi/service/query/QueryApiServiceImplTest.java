/*
 * Tests the query API against three bills loaded out of id order, through three APIs: /t/q renames
 * request and response fields, /t/chain runs two plugins in turn, and /t/auth checks the user's
 * organisation grant. Requests name fields such as status and mat, which map onto properties
 * including the entry path entry.material.number. Responses nest dotted names like lines.qty as a
 * list of objects per bill. Results carry one page of rows, the total count, whether the page is
 * the last, and the filter applied.
 */
package kd.bos.openapi.service.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.OpenApiHost;
import kd.bos.context.RequestContext;
import kd.bos.openapi.api.model.ApiQueryOrderByModel;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.openapi.api.result.ApiQueryResult;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryApiServiceImplTest {

    /**
     * Bill 23 is listed first, so list order and id order differ; material 11 has number M1 and
     * appears in B3's entry and in B1's second entry row.
     */
    private static final String SETUP = """
        {"rows": {"demo_material": [{"id": 11, "number": "M1"}, {"id": 12, "number": "M2"}],
          "demo_bill": [
            {"id": 23, "billno": "B3", "billstatus": "A", "entry": [{"id": 33, "material": 11, "qty": 1}]},
            {"id": 21, "billno": "B1", "billstatus": "A", "entry": [{"id": 31, "material": 12, "qty": 2}, {"id": 32, "material": 11, "qty": 3}]},
            {"id": 22, "billno": "B2", "billstatus": "C", "entry": []}]},
         "apis": [
          {"url": "/t/q", "type": "query", "formId": "demo_bill",
           "requestList": [{"name": "status", "prop": "billstatus"}, {"name": "mat", "prop": "entry.material.number"}],
           "responseList": [{"name": "no", "prop": "billno"}, {"name": "lines.qty", "prop": "entry.qty"}]},
          {"url": "/t/chain", "type": "query", "formId": "demo_bill",
           "apiPlugin": ["kd.bos.openapi.service.query.QueryApiServiceImplTest$AscPlugin",
             "kd.bos.openapi.service.query.QueryApiServiceImplTest$ReversePlugin"],
           "responseList": [{"name": "no", "prop": "billno"}]},
          {"url": "/t/auth", "type": "query", "formId": "demo_bill", "orgAuthorFilter": true,
           "responseList": [{"name": "no", "prop": "billno"}]}]}""";

    /**
     * Supplies the first order, billno asc.
     */
    public static class AscPlugin implements ApiQueryPlugin {
        @Override
        public String getOrderBy(ApiQueryOrderByModel model) {
            return "billno asc";
        }
    }

    /** Keeps only status A and turns around the order that it is handed. */
    public static class ReversePlugin implements ApiQueryPlugin {
        @Override
        public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
            return new QFilter("billstatus", "=", "A");
        }

        @Override
        public String getOrderBy(ApiQueryOrderByModel model) {
            // Replaces asc with desc in the order it receives, so with AscPlugin before it the
            // order becomes billno desc.
            return model.getOrderBy().replace("asc", "desc");
        }
    }

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // A fresh request context per test keeps a user id set in one test from reaching the next.
        RequestContext.set(new RequestContext());
        OpenApiHost.load(JSON.parseObject(SETUP));
    }

    @SuppressWarnings("unchecked")
    private static ApiQueryResult query(String call) {
        // Unwraps the page of results from the host's answer.
        return ((ApiServiceData<ApiQueryResult>) OpenApiHost.api(JSON.parseObject(call))).getResponse().getData();
    }

    private static List<Object> numbers(ApiQueryResult result) {
        // Reads the renamed bill number from each row.
        return result.getRows().stream().map(row -> row.get("no")).collect(Collectors.toList());
    }

    @Test
    void answersOnePageOfRenamedRowsWithTheTotal() {
        // Status A matches B1 and B3; with no order they go by id, so page 1 of size 1 holds B1
        // with both of its entry quantities.
        ApiQueryResult first = query("{'api': '/t/q', 'data': {'status': 'A'}, 'pageNo': 1, 'pageSize': 1}");
        assertEquals(List.of(Map.of("no", "B1", "lines", List.of(Map.of("qty", 2), Map.of("qty", 3)))),
            JSON.parseArray(JSON.toJSONString(first.getRows())));
        // The total counts both matches, so page 1 is not the last page.
        assertEquals(2, first.getTotalCount());
        assertFalse(first.isLastPage());
        ApiQueryResult second = query("{'api': '/t/q', 'data': {'status': 'A'}, 'pageNo': 2, 'pageSize': 1}");
        assertEquals(List.of("B3"), numbers(second));
        assertTrue(second.isLastPage());
    }

    @Test
    void anEntryFilterGivesTheMatchingEntryRowsAndCountsBills() {
        // Only B1's entry 32 and B3's entry 33 reference M1, so B1 lists just qty 3 and each bill
        // counts once.
        ApiQueryResult result = query("{'api': '/t/q', 'data': {'mat': 'M1'}}");
        assertEquals(List.of("B1", "B3"), numbers(result));
        assertEquals(List.of(Map.of("qty", 3)), JSON.parseArray(JSON.toJSONString(result.getRows().get(0).get("lines"))));
        assertEquals(2, result.getTotalCount());
    }

    @Test
    void theLastPluginDecidesTheOrderFromWhatTheOneBeforeGaveIt() {
        // ReversePlugin's filter drops B2, and its order turns AscPlugin's billno asc into billno
        // desc, giving B3 then B1.
        ApiQueryResult result = query("{'api': '/t/chain', 'data': {}}");
        assertEquals(List.of("B3", "B1"), numbers(result));
        assertEquals("[billstatus = 'A']", result.getFilter());
    }

    @Test
    void withoutAnyOrderRowsComeByIdAscending() {
        // Ids 21, 22 and 23 give B1, B2, B3 whatever the load order.
        assertEquals(List.of("B1", "B2", "B3"), numbers(query("{'api': '/t/q', 'data': {}}")));
    }

    @Test
    void orgAuthorFilteringRefusesAUserWithoutAGrant() {
        // User 77 has no grant for demo_bill yet, so the query is refused.
        RequestContext.get().setCurrUserId(77);
        OpenApiException e = assertThrows(OpenApiException.class, () -> query("{'api': '/t/auth', 'data': {}}"));
        assertEquals(ApiErrorCode.Data_NoAuth, e.getErrorCode());
        // A later load that adds only grants leaves the rows in place, after which all three bills
        // are visible.
        OpenApiHost.load(JSON.parseObject("{'grants': [{'userId': 77, 'formId': 'demo_bill'}]}"));
        assertEquals(3, query("{'api': '/t/auth', 'data': {}}").getTotalCount());
    }
}
