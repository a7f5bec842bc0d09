/*
 * Registers a third-party application in openapi from the gateway preset app that has the same
 * code. The gateway's preset-app list is paged through with APIGatewayHelper.preSetapplist until
 * an exact code match is found. The matched app's id, name, description and operator then go to
 * OpenApiAppServiceManager.syncThirdApp with overwrite enabled. Gateway errors and failed syncs
 * both become OpenApiException.
 */
package kd.bos.openapi.service.thirdapp.apigateway;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.service.thirdapp.apigateway.common.KDAPIGateWayException;
import kd.bos.openapi.service.thirdapp.apigateway.manager.OpenApiAppServiceManager;
import kd.bos.openapi.service.thirdapp.apigateway.model.AppInfo;
import kd.bos.openapi.service.thirdapp.apigateway.model.GatewayAppInfoResp;

public class ThirdAppSyncHelper {

    /**
     * openapi通过网关接口同步注册第三方应用（需网关上存在同编码的预置应用）
     *
     * @param thirdAppNumber 第三方应用编码，需与网关上预置应用编码一致
     */
    public static JSONObject syncThirdAppByExternalCode(String thirdAppNumber) {
        AppInfo gatewayApp = getAppInfoByThirdAppNumber(thirdAppNumber);
        // No match, or a match without an application id, both mean Data_NotFound, with the
        // requested code in the message.
        if (gatewayApp == null || StringUtil.isEmpty(gatewayApp.getApplicationId())) {
            throw new OpenApiException(ApiErrorCode.Data_NotFound, ResManager.loadKDString("未在网关找到编码为 %1$s 的预置应用",
                    "ThirdAppSyncHelper_0", ResSystemType.SERVICE.getType(), thirdAppNumber));
        }

        JSONObject syncResult = OpenApiAppServiceManager.syncThirdApp(gatewayApp.getApplicationId(), gatewayApp.getAppName(),
                thirdAppNumber, gatewayApp.getDescription(), true, gatewayApp.getOperator());
        // Success requires the result field to be Boolean.TRUE, so a null result, false or a
        // missing field all fail. The error carries the message field, or an empty string when the
        // whole result is null.
        if (syncResult == null || !Boolean.TRUE.equals(syncResult.getBoolean("result"))) {
            String errMsg = syncResult == null ? "" : syncResult.getString("message");
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                    ResManager.loadKDString("同步第三方应用失败：%1$s", "ThirdAppSyncHelper_1",
                            ResSystemType.SERVICE.getType(), errMsg));
        }
        return syncResult;
    }

    /**
     * 调用网关接口，根据应用编码查询预置应用
     *
     * @param thirdAppNumber 第三方应用编码
     * @return 编码匹配的预置应用信息，未找到时为null
     */
    public static AppInfo getAppInfoByThirdAppNumber(String thirdAppNumber) {
        // 接口返回分页，每页1000条数据
        // 首次请求，pageNo给1，pages初始赋1
        int pageSize = 1000, pageNo = 1, pages = 1;
        AppInfo result = null;

        // Loops while pages remain and nothing has matched; for example, with 3 total pages and no
        // match it requests pages 1, 2 and 3, then stops. If a response or its records are null,
        // pages keeps its previous value, so on the first page the loop ends after one request.
        while (pages >= pageNo && result == null) {
            try {
                GatewayAppInfoResp res = APIGatewayHelper.preSetapplist(thirdAppNumber, pageSize, pageNo);
                if (res != null && res.getRecords() != null) {
                    for (AppInfo appInfo : res.getRecords()) {
                        // 按appExternalCode精确匹配
                        if (thirdAppNumber.equals(appInfo.getAppExternalCode())) {
                            result = appInfo;
                            break;
                        }
                    }

                    // 更新一下总页码
                    pages = res.getPages();
                }
                // 页码往后挪
                pageNo++;
            } catch (KDAPIGateWayException e) {
                // Any gateway error ends the search at once and is rethrown with the api path,
                // errcode and Chinese message, separated by line breaks.
                String messageDetail = ResManager.loadKDString("调用网关接口“%1$s”发生错误：%2$s errcode：%3$s %4$s errmessage：%5$s。","ThirdAppSyncHelper_2",
                        ResSystemType.SERVICE.getType(), e.getApiPath(),"\n",e.getErrcode(),"\n",e.getCnMsg());
                throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,
                        messageDetail);
            }
        }

        return result;
    }
}
