/* Stand-in for the host platform: the response body of an open-API call. */
package kd.bos.openapi.api.model;

public class OpenApiResponse<T> {

    private T data;
    private String message;

    public OpenApiResponse() {
    }

    public OpenApiResponse(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }
}
