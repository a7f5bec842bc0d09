/* Stand-in for the host platform: a save result built from mapping errors. */
package kd.bos.openapi.action.util;

import java.util.List;

import kd.bos.openapi.api.result.ApiSaveError;
import kd.bos.openapi.api.result.ApiSaveResult;

public class OpenApiSaveResultUtil {

    public static ApiSaveResult convent(List<ApiSaveError> errors, String formId) {
        throw new UnsupportedOperationException("convent");
    }
}
