/* Stand-in for the host platform: the service interface of one open-API type. */
package kd.bos.openapi.api;

import kd.bos.openapi.api.params.ApiMicroParam;

public interface MicroApiservice extends ApiService<ApiMicroParam, Object> {
}
