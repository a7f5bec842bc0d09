/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.params.ApiCustomParam;

public interface CustomApiService extends ApiService<ApiCustomParam, Object> {
}
