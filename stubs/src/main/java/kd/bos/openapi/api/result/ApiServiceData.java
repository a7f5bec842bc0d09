/* Stand-in for the host platform: the outcome of an open-API service call. */
package kd.bos.openapi.api.result;

import java.util.Map;

import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.common.exception.OpenApiException;

public class ApiServiceData<R> {

    private boolean status;
    private String errorCode;
    private String message;
    private OpenApiResponse<R> response;
    private long cost;
    private String pluginInstanceId;
    private Map<String, Object> extData;

    public static <T> ApiServiceData<T> ofTrue(OpenApiResponse<T> response, long cost) {
        return of(true, null, null, response, cost);
    }

    public static <T> ApiServiceData<T> ofTrue(OpenApiResponse<T> response, long startTime, long endTime) {
        return of(true, null, null, response, endTime - startTime);
    }

    public static <T> ApiServiceData<T> ofFalse(String errorCode, String message, OpenApiResponse<T> response, long cost) {
        return of(false, errorCode, message, response, cost);
    }

    public static <T> ApiServiceData<T> of(boolean status, OpenApiResponse<T> response, long cost, OpenApiException e) {
        return of(status, e != null ? e.getCode() : null, e != null ? e.getMessage() : null, response, cost);
    }

    private static <T> ApiServiceData<T> of(boolean status, String errorCode, String message, OpenApiResponse<T> response, long cost) {
        ApiServiceData<T> data = new ApiServiceData<>();
        data.status = status;
        data.errorCode = errorCode;
        data.message = message;
        data.response = response;
        data.cost = cost;
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public OpenApiResponse<R> getResponse() {
        return response;
    }

    public long getCost() {
        return cost;
    }

    public String getPluginInstanceId() {
        return pluginInstanceId;
    }

    public void setPluginInstanceId(String pluginInstanceId) {
        this.pluginInstanceId = pluginInstanceId;
    }

    public Map<String, Object> getExtData() {
        return extData;
    }

    public void setExtData(Map<String, Object> extData) {
        this.extData = extData;
    }
}
