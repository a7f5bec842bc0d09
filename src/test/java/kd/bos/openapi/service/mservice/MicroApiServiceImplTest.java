/*
 * Tests MicroApiServiceImpl, which calls a named method on a named class with arguments taken from
 * a JSON array and returns the method's value as the response data. The first test checks a
 * successful call and that a context set by the caller is current again afterwards. The second
 * checks that an unknown class and a method that throws both come back as failed results with
 * codes, not as exceptions.
 */
package kd.bos.openapi.service.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.api.params.ApiMicroParam;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.service.context.ServiceApiContext;

class MicroApiServiceImplTest {

    private static final String HEADER_MANAGER = "kd.bos.openapi.service.thirdapp.apigateway.manager.HeaderManager";

    /**
     * Builds the request with app id demo and an empty ServiceApiData; reqjson holds the method's
     * arguments in order.
     */
    private static ApiServiceData<Object> call(String className, String methodName, String reqjson) {
        ApiMicroParam param = new ApiMicroParam();
        param.setAppId("demo");
        param.setClassName(className);
        param.setMethodName(methodName);
        param.setReqjson(reqjson);
        OpenApiRequest request = new OpenApiRequest();
        request.setServiceApiData(new ServiceApiData());
        param.setRequest(request);
        return new MicroApiServiceImpl().executeService(param);
    }

    @Test
    void runsTheNamedMethodAndRestoresTheCallersContext() throws Exception {
        // Set before the call so the test can check afterwards that this same context is current
        // again.
        ServiceApiContext<OpenApiRequest, Object> outer = new ServiceApiContext<>(new OpenApiRequest(), new OpenApiResponse<>());
        ServiceApiContext.set(outer);
        ApiServiceData<Object> result = call(HEADER_MANAGER, "v1Sign", "[\"key\",\"123\",\"abc\"]");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The expected value is the Base64 HmacSHA256 of 123abc keyed with key, that is, the
        // second and third arguments joined and signed with the first.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal("123abc".getBytes(StandardCharsets.UTF_8)));
        assertTrue(result.isStatus());
        assertEquals(expected, result.getResponse().getData());
        assertSame(outer, ServiceApiContext.getContext());
        // Closing leaves no context on the thread for later tests.
        ServiceApiContext.close();
    }

    @Test
    void failuresComeBackWithTheirCodes() {
        ApiServiceData<Object> unknown = call("demo.NoSuchService", "run", "[]");
        assertFalse(unknown.isStatus());
        // An unknown class gives the rpc class-not-found code.
        assertEquals("bos.rpc.classNotFound", unknown.getErrorCode());

        // An empty tenant id makes the method throw; its message becomes the result message, with
        // code 400.
        ApiServiceData<Object> thrown = call(HEADER_MANAGER, "getTenantSecretByTenantIdFromMC", "[\"\"]");
        assertFalse(thrown.isStatus());
        assertEquals("400", thrown.getErrorCode());
        assertEquals("tenantId is null or empty!", thrown.getMessage());
        // No context is left on the thread after the failed call.
        assertEquals(null, ServiceApiContext.getContext());
    }
}
