/*
 * Drives ScriptApiServiceImpl.executeService through a helper that registers an ApiModel under a
 * per-script URL and sends a request pointing at that URL. The tests expect the script to see the
 * request fields as variables and the answer to hold only the names in the API's response list.
 * Without a script, the declared fields are expected to be copied from the request. A script
 * syntax error is expected to surface as an OpenApiException.
 */
package kd.bos.openapi.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.api.params.ApiScriptParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.common.exception.OpenApiException;

class ScriptApiServiceImplTest {

    /**
     * The request carries only the URL, through ServiceApiData, so the model must be registered
     * with OpenApiDataUtil.putApiModel first. Embedding the script in the URL gives each script
     * its own entry, and a null script yields "/test/script/null".
     */
    private static Map<String, Object> call(String script, Map<String, Object> data, String... responses) {
        ApiModel api = new ApiModel();
        api.setUrl("/test/script/" + script);
        api.setScript(script);
        // Each name becomes an ApiResponseModel with only its name set, and these names select the
        // keys of the answer.
        api.setResponseList(List.of(responses).stream().map(name -> {
            ApiResponseModel response = new ApiResponseModel();
            response.setName(name);
            return response;
        }).collect(Collectors.toList()));
        OpenApiDataUtil.putApiModel(api);
        ServiceApiData serviceApiData = new ServiceApiData();
        serviceApiData.setUrl(api.getUrl());
        OpenApiRequest request = new OpenApiRequest();
        request.setServiceApiData(serviceApiData);
        request.setData(data);
        ApiScriptParam param = new ApiScriptParam();
        param.setRequest(request);
        return new ScriptApiServiceImpl().executeService(param).getResponse().getData();
    }

    @Test
    void runsTheScriptOnACopyAndAnswersWithTheDeclaredFields() {
        Map<String, Object> data = Map.of("price", 2, "qty", 3);
        // Worked case: price 2 times qty 3 gives total 6. Assigning qty = 0 changes only the
        // script's variable, while $api.request.data.qty still reads the request's 3.
        Map<String, Object> result = call("var total = price * qty; qty = 0; var was = $api.request.data.qty;",
                data, "total", "qty", "was");
        // total and qty are read through Number.intValue, so the check does not depend on the
        // numeric type the script yields, whereas was is compared as the Integer 3 taken from the
        // request.
        assertEquals(6, ((Number) result.get("total")).intValue());
        assertEquals(0, ((Number) result.get("qty")).intValue());
        assertEquals(3, result.get("was"));
        assertEquals(3, data.get("qty"));
    }

    @Test
    void withoutAScriptOnlyTheDeclaredRequestFieldsComeBack() {
        // "missing" is declared but absent from the request, and price is present but undeclared,
        // so neither may appear in the answer.
        assertEquals(Map.of("qty", 3), call(null, Map.of("price", 2, "qty", 3), "qty", "missing"));
    }

    @Test
    void aScriptErrorCarriesTheEnginesMessage() {
        // The script has no operand after "=", and the engine's own wording is expected inside the
        // exception message.
        OpenApiException e = assertThrows(OpenApiException.class, () -> call("var total = ;", Map.of(), "total"));
        assertTrue(e.getMessage().contains("Expected an operand"), e.getMessage());
    }
}
