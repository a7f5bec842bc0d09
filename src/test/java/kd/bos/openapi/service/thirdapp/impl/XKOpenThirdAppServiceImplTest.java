/*
 * Tests XKOpenThirdAppServiceImpl.syncThirdApp against a host for tenant t1 whose gateway lists
 * 2102 preset apps. Each test starts from an empty DataStore. The tests check the third_app and
 * xkopenthird_appsplit rows the sync is expected to store, and the xkopen_callrecord rows logged
 * for gateway calls. They also check failures for a wrong tenant secret, a gateway reply that is
 * not JSON, and an app registered before.
 */
package kd.bos.openapi.service.thirdapp.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import host.OpenApiHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class XKOpenThirdAppServiceImplTest {

    /**
     * The system properties the tests change; each test restores its value in finally, since
     * startGateway runs only once for the class.
     */
    private static final String SECRET_PROPERTY = "t1_zhmy_t1";
    private static final String GATEWAY_PROPERTY = "xkopen.api.gcgw_host";

    @BeforeAll
    static void startGateway() throws Exception {
        JSONArray presets = new JSONArray();
        // 2100 preset apps hold the keyword kwork, so the exact code kwork is found on page 3.
        for (int i = 0; i < 2100; i++) {
            // Every generated code, kwork0 to kwork2099, contains kwork, so a keyword search for
            // kwork matches all of them.
            presets.add(preset("p" + i, "kwork" + i));
        }
        // Added after the numbered apps, so the exact code is reached only after paging through
        // them.
        presets.add(preset("p-kwork", "kwork"));
        presets.add(preset("p-kcrm", "kcrm"));
        JSONObject setup = JSONObject.parseObject("{context: {tenantId: 't1', accountId: 'a1', userName: 'admin'},"
            + " properties: {'openapi.productline.xk': 'true'},"
            + " gateway: {businessId: 'biz-t1', tenantSecret: '0123456789abcdef'}}");
        setup.getJSONObject("gateway").put("presetApps", presets);
        OpenApiHost.load(setup);
    }

    private static JSONObject preset(String id, String code) {
        return JSONObject.parseObject("{applicationId: '" + id + "', appName: '" + code + "', appExternalCode: '" + code + "'}");
    }

    @BeforeEach
    void clear() {
        // Only the stored rows are cleared before each test; the host loaded in startGateway stays
        // in place.
        DataStore.clear();
    }

    private static List<DynamicObject> rows(String formId) {
        return DataStore.find(formId, null, null);
    }

    @Test
    void syncRegistersThePresetAppWithItsGatewayCredentials() {
        // The result map is expected to carry "result" as Boolean.TRUE and the new row's id under
        // "thirdAppId".
        Map<String, Object> result = new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm");
        assertEquals(Boolean.TRUE, result.get("result"));
        DynamicObject app = DataStore.load("third_app", result.get("thirdAppId"));
        assertEquals("kcrm", app.getString("number"));
        // The four columns are read as one string: enable "1", status "C", apptype "1" and
        // presetappid "p-kcrm".
        assertEquals("1C1p-kcrm", app.getString("enable") + app.getString("status") + app.getString("apptype") + app.getString("presetappid"));
        assertEquals(32, app.getString("appsecret").length());
        assertEquals(48, app.getString("identity").length());
        // The "ak" and "ga" prefixes match the appId and applicationId that GatewayServer.create
        // hands out.
        assertTrue(app.getString("appkey").startsWith("ak") && app.getString("gatewayappid").startsWith("ga"));
        DynamicObject split = DataStore.load("xkopenthird_appsplit", result.get("thirdAppId"));
        // The split row shares the app's id and must hold the same identity and appsecret,
        // compared here as one concatenated string.
        assertEquals(app.getString("identity") + app.getString("appsecret"), split.getString("identity") + split.getString("appsecret"));
        // Three gateway calls are expected to be logged, all with status true.
        assertEquals(3, rows("xkopen_callrecord").size());
        assertTrue(rows("xkopen_callrecord").stream().allMatch(r -> Boolean.TRUE.equals(r.get("status"))));
    }

    @Test
    void theSearchPagesThroughThePresetListUntilTheExactCode() {
        new XKOpenThirdAppServiceImpl().syncThirdApp("kwork");
        assertEquals("p-kwork", DataStore.find("third_app", null, null).get(0).getString("presetappid"));
        // The three presetapplist records are the three pages fetched before the exact code is
        // found.
        assertEquals(3, DataStore.find("xkopen_callrecord", new QFilter("request_url", "like", "%presetapplist").toArray(), null).size());
    }

    @Test
    void aWrongTenantSecretIsRefusedByTheGateway() {
        // Any value other than the one in the setup's tenantSecret makes the request signature
        // wrong.
        System.setProperty(SECRET_PROPERTY, "fedcba9876543210");
        try {
            OpenApiException e = assertThrows(OpenApiException.class, () -> new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm"));
            // The message is expected to name the failing path and the gateway error code 4010.
            assertTrue(e.getMessage().contains("/manageapi/app/presetapplist") && e.getMessage().contains("4010"), e.getMessage());
            // The failure must leave no third_app row behind.
            assertTrue(rows("third_app").isEmpty());
        } finally {
            System.setProperty(SECRET_PROPERTY, "0123456789abcdef");
        }
    }

    @Test
    void aGatewayReplyThatIsNotJsonIsReportedAndRecorded() throws Exception {
        // A local server on a free port answers every path with an HTML 502 page instead of JSON.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        String gateway = System.getProperty(GATEWAY_PROPERTY);
        // The gateway host property is pointed at that server, and the old value saved just above
        // is restored in finally.
        System.setProperty(GATEWAY_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            OpenApiException e = assertThrows(OpenApiException.class, () -> new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm"));
            assertTrue(e.getMessage().contains("/manageapi/app/presetapplist"), e.getMessage());
            // Exactly one call record is expected: the failed request is logged and no further
            // call is made.
            assertEquals(1, rows("xkopen_callrecord").size());
        } finally {
            System.setProperty(GATEWAY_PROPERTY, gateway);
            proxy.stop(0);
        }
    }

    @Test
    void anAppAlreadyRegisteredIsNotSyncedAgain() {
        new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm");
        OpenApiException again = assertThrows(OpenApiException.class, () -> new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm"));
        // The repeat is expected to be refused because the code "kcrm" already exists.
        assertTrue(again.getMessage().contains("“kcrm”已经存在"), again.getMessage());
        // Without its appkey the row is overwritten, but the gateway already holds its external id.
        DynamicObject app = rows("third_app").get(0);
        // Clearing appkey makes the stored row count as not registered, so only the gateway's
        // refusal is left to stop the sync.
        app.set("appkey", null);
        DataStore.save(app);
        OpenApiException refused = assertThrows(OpenApiException.class, () -> new XKOpenThirdAppServiceImpl().syncThirdApp("kcrm"));
        // The expected gateway refusal says the third-party app is already registered.
        assertTrue(refused.getMessage().contains("已注册的第三方应用"), refused.getMessage());
    }
}
