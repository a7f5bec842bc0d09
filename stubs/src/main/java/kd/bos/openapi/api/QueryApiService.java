/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.result.ApiQueryResult;
import kd.bos.openapi.api.params.ApiQueyParam;

public interface QueryApiService extends ApiService<ApiQueyParam, ApiQueryResult> {
}
