/*
 * Checks two entry points of OperationWebApiImpl that hand work on. callCustomService runs a
 * service registered by name and leaves the operation context describing that call.
 * executeAICommand parses a command text and echoes it back together with the caller's open id.
 */
package kd.bos.mservice.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.DataStore;
import kd.bos.service.webapi.CustomWebApiService;

class OperationWebApiImplServiceTest {

    private final OperationWebApiImpl api = new OperationWebApiImpl();

    @Test
    void callCustomServiceRunsTheRegisteredServiceInItsContext() {
        DataStore.clear();
        DataStore.save(DataStore.fromMap("demo_log", JSONObject.parseObject("{\"opname\": \"save\"}")));
        // Registration maps the name later passed to callCustomService onto the implementing
        // class.
        CustomWebApiService.register("rowcount", "demo.FormRowCountService");
        assertEquals("{\"formId\":\"demo_log\",\"count\":1}", api.callCustomService("demo", "rowcount", "{\"formId\": \"demo_log\"}"));
        // The context is read after the call returns, so it stays set on this thread: the app id
        // comes from the first argument, opMethod from the service name, and there is no form id.
        OperationContext oc = OperationContext.get();
        assertEquals("demo", oc.getAppId());
        assertNull(oc.getFormId());
        assertEquals("rowcount", oc.getOpMethod());
        // An unregistered service name fails rather than returning an empty answer.
        assertThrows(KDException.class, () -> api.callCustomService("demo", "missing", "{}"));
    }

    @Test
    void executeAICommandHandsOnTheParsedCommand() {
        // The open id comes from the request context, not from the command text.
        RequestContext.get().setUserOpenId("open-9");
        JSONObject answer = JSON.parseObject(api.executeAICommand(
            "{\"taskid\": \"t\", \"appid\": \"a\", \"command\": \"c\", \"token\": \"k\", \"parameter\": {\"p\": 1}}"));
        assertEquals(true, answer.get("success"));
        // Lower-case keys such as taskid and appid come back as taskId and appId, with openId
        // added.
        assertEquals(JSON.parseObject("{\"openId\": \"open-9\", \"taskId\": \"t\", \"appId\": \"a\", \"command\": \"c\", \"token\": \"k\", \"parameter\": {\"p\": 1}}"),
            answer.getJSONObject("command"));
        // Truncated JSON is reported as a bad request.
        OpenApiException e = assertThrows(OpenApiException.class, () -> api.executeAICommand("{\"taskid\": "));
        assertEquals(ApiErrorCode.HTTP_BAD_REQUEST, e.getErrorCode());
    }
}
