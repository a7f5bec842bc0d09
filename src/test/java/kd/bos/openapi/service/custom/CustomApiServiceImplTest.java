/*
 * Tests CustomApiServiceImpl, which looks up an API model by URL and runs the controller method
 * that the model names. setUp registers the /test/custom/querySecret model once for all tests,
 * with encryptedAppSecret tagged for data translation, and stores a third app TEST_APP. call wraps
 * a data map in a request for that URL. The tests cover a successful call with a masked field, a
 * missing parameter, an unknown app, the response field list read from the controller, and
 * invokePlugin refusing unknown or ambiguous methods.
 */
package kd.bos.openapi.service.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.base.custom.info.CustomApiParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.base.util.CommonConfigUtil;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;

class CustomApiServiceImplTest {

    /**
     * Controller class used both by the API model and by the response-field listing.
     */
    private static final String CONTROLLER = "kd.bos.openapi.service.thirdapp.api.ThirdAppServiceController";

    /** Two same-arity methods of one name, which invokePlugin cannot choose between. */
    public static class TwoRuns implements ApiQueryPlugin {
        public String run(String text) {
            return text;
        }

        public String run(Map<String, Object> data) {
            return String.valueOf(data);
        }
    }

    /**
     * Runs once, so the model and the TEST_APP row are shared by every test here.
     */
    @BeforeAll
    static void setUp() {
        ApiModel api = new ApiModel();
        api.setUrl("/test/custom/querySecret");
        api.setType("custom");
        api.setClassName(CONTROLLER);
        api.setMethodName("querySecret");
        ApiResponseModel secret = new ApiResponseModel();
        secret.setName("encryptedAppSecret");
        // The tagged response field is the one the translation step changes.
        secret.setTransDataTag(true);
        api.setResponseList(List.of(secret));
        OpenApiDataUtil.putApiModel(api);
        DataStore.save(DataStore.fromMap("third_app", Map.of("number", "TEST_APP", "apptype", "1")));
    }

    /**
     * Only the URL and the data are set; the URL selects the model registered in setUp.
     */
    private static ApiServiceData<Object> call(Map<String, Object> data) {
        ServiceApiData serviceApiData = new ServiceApiData();
        serviceApiData.setUrl("/test/custom/querySecret");
        OpenApiRequest request = new OpenApiRequest();
        request.setServiceApiData(serviceApiData);
        request.setData(data);
        ApiCustomParam param = new ApiCustomParam();
        param.setRequest(request);
        return new CustomApiServiceImpl().executeService(param);
    }

    @Test
    @SuppressWarnings("unchecked")
    void runsTheControllerMethodAndTranslatesTaggedFields() {
        // The accountId in the answer is expected to come from this request context.
        RequestContext.get().setAccountId("acct-test");
        // Stores TEST_APP's secret under config entry 9; the finally block resets it to empty so
        // other tests see no secret.
        CommonConfigUtil.setValue(9, "TEST_APP", "{\"appSecret\":\"ABCDEFGHI\"}");
        // With privacy_trans_data on, the tagged field comes back masked: ABCDEFGHI keeps ABC and
        // GHI around three asterisks.
        System.setProperty("privacy_trans_data", "true");
        try {
            ApiServiceData<Object> result = call(Map.of("thirdAppNumber", "TEST_APP"));
            assertTrue(result.isStatus());
            Map<String, Object> data = (Map<String, Object>) result.getResponse().getData();
            assertEquals("ABC***GHI", data.get("encryptedAppSecret"));
            assertEquals("acct-test", data.get("accountId"));
        } finally {
            System.clearProperty("privacy_trans_data");
            CommonConfigUtil.setValue(9, "TEST_APP", "");
        }
    }

    @Test
    void aMissingRequiredParameterIsRefused() {
        // Without thirdAppNumber the call throws Data_Invalid with a message naming the parameter,
        // rather than returning a failed result.
        OpenApiException e = assertThrows(OpenApiException.class, () -> call(Map.of()));
        assertEquals(ApiErrorCode.Data_Invalid, e.getErrorCode());
        assertTrue(e.getMessage().contains("thirdAppNumber"));
    }

    @Test
    void aFailedCustomApiResultComesBackWithItsCode() {
        // An unknown app does not throw: the result carries the Data_NotFound status code and no
        // data.
        ApiServiceData<Object> result = call(Map.of("thirdAppNumber", "NO_SUCH_APP"));
        assertFalse(result.isStatus());
        assertEquals(ApiErrorCode.Data_NotFound.getStatusCode(), result.getErrorCode());
        assertNull(result.getResponse().getData());
    }

    @Test
    void theResponseListsTheBodyFieldsWithTheirDescriptions() {
        // The listing includes the request parameter thirdAppNumber as well as the three body
        // fields, each with its description.
        Map<String, String> fields = CustomApiParseUtil.getResponse(CONTROLLER, "querySecret").stream()
                .collect(Collectors.toMap(CustomApiParam::getName, CustomApiParam::getDesc));
        assertEquals(Map.of("thirdAppNumber", "第三方应用编码", "encryptedAppSecret", "加密后的 appSecret",
                "encryptedAcgwIdentity", "加密后的 x-acgw-identity", "accountId", "当前数据中心ID"), fields);
    }

    @Test
    void invokePluginRefusesAMissingOrAmbiguousMethod() {
        CustomApiServiceImpl service = new CustomApiServiceImpl();
        String plugin = TwoRuns.class.getName();
        // TwoRuns has no method named stop, which is reported as a plugin error.
        assertEquals(ApiErrorCode.PLUGIN_ERROR,
                assertThrows(OpenApiException.class, () -> service.invokePlugin(plugin, "stop")).getErrorCode());
        // Two one-argument run methods leave the call ambiguous, which is reported as invalid
        // data.
        assertEquals(ApiErrorCode.Data_Invalid,
                assertThrows(OpenApiException.class, () -> service.invokePlugin(plugin, "run", "x")).getErrorCode());
    }
}
