/*
 * Checks on the data of an open API call. checkBillCount refuses more bills than the system
 * parameter max_bill_count allows (10000 unless set).
 */
package kd.bos.openapi.service.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;

public class ApiServiceDataUtil {

    public static void checkBillCount(int count) {
        int max = Integer.parseInt(OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("max_bill_count", "10000"));
        if (count > max) {
            throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, ResManager.loadKDString(
                "单次请求的单据数量不能超过 %1$s。", "ApiServiceDataUtil_0", ResSystemType.SERVICE.getType(), max));
        }
    }
}
