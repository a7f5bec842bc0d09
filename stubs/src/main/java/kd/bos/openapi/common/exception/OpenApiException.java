/* Stand-in for the host platform: the open-API's unchecked exception with an error code. */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {

    private final ApiErrorCode errorCode;

    public OpenApiException(ApiErrorCode errorCode, String message, Object... args) {
        super(args.length == 0 ? message : String.format(message, args));
        this.errorCode = errorCode;
    }

    public OpenApiException(Throwable cause, ApiErrorCode errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getCode() {
        return errorCode.getStatusCode();
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }
}
