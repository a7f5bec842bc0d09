/* Stand-in for the host platform: an open-API service over a param type and a result type. */
package kd.bos.openapi.api;

import java.util.List;

import kd.bos.openapi.api.result.ApiServiceData;

public interface ApiService<P, R> {

    ApiServiceData<R> executeService(P param);

    ApiServiceData<R> execute2(P param);

    ApiServiceData<R> execute(P param);

    ApiServiceData<R> doExecute(P param);

    <T> List<T> getPlugin(P param);
}
