/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.result.ApiSaveResult;
import kd.bos.openapi.api.params.ApiAppendEntryRowsParam;
import kd.bos.openapi.api.plugin.ApiAppendEntryRowsPlugin;

public interface AppendEntryRowsApiService extends ApiService<ApiAppendEntryRowsParam<ApiAppendEntryRowsPlugin>, ApiSaveResult> {
}
