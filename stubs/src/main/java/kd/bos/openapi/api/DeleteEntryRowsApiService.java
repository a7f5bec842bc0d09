/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.params.ApiDeleteEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiDeleteEntryRowsPlugin;

public interface DeleteEntryRowsApiService extends ApiService<ApiDeleteEntryRowsParam<ApiDeleteEntryRowsPlugin>, ApiSaveResult> {
}
