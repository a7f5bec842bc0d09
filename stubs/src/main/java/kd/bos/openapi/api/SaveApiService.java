/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.plugin.ApiSavePlugin;

public interface SaveApiService extends ApiService<ApiSaveParam<ApiSavePlugin>, ApiSaveResult> {
}
