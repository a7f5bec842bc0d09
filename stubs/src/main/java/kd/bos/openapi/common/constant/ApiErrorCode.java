/* Stand-in for the host platform: the open-API error codes with their status codes. */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    HTTP_BAD_REQUEST("400"),
    Data_NoAuth("403"),
    Data_NotFound("404"),
    HTTP_INTERNAL_ERROR("500"),
    Data_Invalid("601"),
    Data_Repeat_Execute("602"),
    PLUGIN_ERROR("603");

    private final String statusCode;

    ApiErrorCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
