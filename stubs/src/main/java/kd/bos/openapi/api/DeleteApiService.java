/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.result.ApiDeleteResult;
import kd.bos.openapi.api.params.ApiDeleteParam;

public interface DeleteApiService extends ApiService<ApiDeleteParam, ApiDeleteResult> {
}
