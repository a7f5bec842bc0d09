/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import java.util.Map;
import kd.bos.openapi.api.params.ApiScriptParam;

public interface ScriptApiService extends ApiService<ApiScriptParam, Map<String, Object>> {
}
