/*
 * Wraps three API gateway calls: generating an app token, listing preset apps, and creating apps
 * from preset apps. Each method builds a fastjson request body and sends it with its
 * GatewayApiTypeEnum to GatewayApiManager.gatewayRequest. A null or unsuccessful response becomes
 * a KDAPIGateWayException that carries the api path. Secrets in responses are encrypted with the
 * tenant secret from HeaderManager and are decrypted with AESUtil.decrypt16 before they are
 * returned. Only appGenerateToken builds its own signed header map; the other two use the overload
 * without headers.
 */
package kd.bos.openapi.service.thirdapp.apigateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.service.thirdapp.apigateway.common.KDAPIGateWayException;
import kd.bos.openapi.service.thirdapp.apigateway.enums.GatewayApiTypeEnum;
import kd.bos.openapi.service.thirdapp.apigateway.manager.GatewayApiManager;
import kd.bos.openapi.service.thirdapp.apigateway.manager.HeaderManager;
import kd.bos.openapi.service.thirdapp.apigateway.model.AppCreateInfoResp;
import kd.bos.openapi.service.thirdapp.apigateway.model.AppInfo;
import kd.bos.openapi.service.thirdapp.apigateway.model.GatewayAppInfoResp;
import kd.bos.openapi.service.thirdapp.apigateway.model.GatewayResponseInfo;
import kd.bos.openapi.service.thirdapp.apigateway.utils.AESUtil;
import kd.bos.util.StringUtils;

/**
 *
 * 封装了几个网关接口
 *
 */
public class APIGatewayHelper {

    /**
     * Shared static logger; failures while reading tenant values or building the header and
     * signature are logged here, not rethrown.
     */
    private static Log logger = LogFactory.getLog(APIGatewayHelper.class);

    /**
     * 调用网关接口，获取应用的 token、appSecret
     *
     * @param appSecret 密钥
     * @param applicationId 应用id
     * @param operator 操作者id
     * @return 网关上的token和appsecret
     */
    public static Tuple<String, String> appGenerateToken(String appSecret, String applicationId, String operator)
            throws KDAPIGateWayException {
        // 接口编码
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_GENERATETOKEN;

        // 返回值
        GatewayResponseInfo responseInfo = new GatewayResponseInfo();
        responseInfo.setApiType(apiType);

        // 校验
        if (StringUtils.isEmpty(appSecret) || StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator)) {
            // Any blank argument fails fast with code -1001, before any tenant lookup or gateway
            // call.
            throw new KDAPIGateWayException(-1001, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0",
                            ResSystemType.SERVICE.getType()),
                    apiType.getPath());
        }

        // The defaults stay empty, so a failure to read the tenant id or secret below reaches the
        // -1002 check instead of escaping from the try block; the id type is always tenant.
        String businessID = "";
        String tenantSecret = "";
        String businessIDType = "tenant";

        try {
            // Both values come from HeaderManager, and a KDAPIGateWayException here is only
            // logged, leaving the empty defaults in place.
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException e) {
            logger.error(e);
        }

        logger.info("businessID: {} ", businessID);

        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            // Reached when either tenant value is empty, whether it was read as empty or left
            // empty by a logged failure; both messages use the same localized text.
            throw new KDAPIGateWayException(-1002,
                    ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "APIGatewayHelper_1",
                            ResSystemType.SERVICE.getType()),
                    ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "APIGatewayHelper_1",
                            ResSystemType.SERVICE.getType()), apiType.getPath());
        }

        // request header
        String timestamp = String.valueOf(System.currentTimeMillis());
        // One timestamp and one nonce feed both the request header and appSign, so the header and
        // the signature describe the same request values.
        String nonce = HeaderManager.nonce();

        Map<String, String> requestHeader = new HashMap<>();
        String appSign = "";
        try {
            // The header is built from the current request's account id plus the tenant id and
            // secret. appSign is a v1 signature of the caller's appSecret over that timestamp and
            // nonce.
            String accountId = RequestContext.get().getAccountId();
            requestHeader = HeaderManager.createRequestHeader(accountId, timestamp, nonce, businessID, businessIDType, tenantSecret);
            appSign = HeaderManager.v1Sign(appSecret, timestamp, nonce);
        } catch (Exception ex) {
            logger.error(ex);
        }

        // request body
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("appSign", appSign);
        requestBody.put("operator", operator);
        // refreshSecret is always sent as enable, and the success branch below requires both
        // appToken and appSecret in the data.
        requestBody.put("refreshSecret", "enable");

        // request
        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestHeader, requestBody, apiType);

        // A null response becomes code -1003 instead of failing on the success check that follows.
        if (response == null) {
            throw new KDAPIGateWayException(-1003,
                    ResManager.loadKDString("接口数据返回为空", "APIGatewayHelper_8",
                            ResSystemType.SERVICE.getType()),
                    ResManager.loadKDString("接口数据返回为空", "APIGatewayHelper_8",
                            ResSystemType.SERVICE.getType()),
                    apiType.getPath());
        }

        if (response.isSuccess() && response.getData() != null) {
            // 结果 解密
            // 1 data数据转换为 JSON
            JSONObject data;
            // Data that already arrived as a HashMap is wrapped directly; anything else is parsed
            // from its toString(), which works for a JSON string or a fastjson JSONObject.
            if (response.getData() instanceof HashMap) {
                data = new JSONObject((HashMap)response.getData());
            } else {
                data = JSONObject.parseObject(response.getData().toString());
            }

            // 2 appToken appSecret 解密
            String appToken = data.getString("appToken");
            String appSecretNew = data.getString("appSecret");
            // A success response that lacks either field is an error (code -1), so a partial pair
            // is never returned.
            if (StringUtils.isEmpty(appToken) || StringUtils.isEmpty(appSecretNew)) {
                throw new KDAPIGateWayException(-1,"",
                        ResManager.loadKDString("返回参数为空", "APIGatewayHelper_18",
                                ResSystemType.SERVICE.getType()),
                        apiType.getPath());
            } else {
                try {
                    // Both values are decrypted with the tenant secret read above, and the tuple
                    // is (token, secret) in that order. A failure in either decrypt reports the
                    // gateway errcode with the cause's message.
                    appToken = AESUtil.decrypt16(appToken, tenantSecret);
                    appSecretNew = AESUtil.decrypt16(appSecretNew, tenantSecret);
                    return Tuple.create(appToken, appSecretNew);

                } catch (Exception e) {
                    throw new KDAPIGateWayException(response.getErrcode(),
                            String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9",
                                    ResSystemType.SERVICE.getType()), e.getMessage()),
                            String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9",
                                    ResSystemType.SERVICE.getType()), e.getMessage()));
                }
            }

        } else {
            // Unsuccessful or data-less responses are rethrown with the gateway's own errcode and
            // its English and Chinese descriptions.
            throw new KDAPIGateWayException(response.getErrcode(), response.getDescription(), response.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 获取预置应用列表信息
     *
     * @param keyword 关键字
     * @param pageSize 页大小
     * @param pageNo 页
     * @return 预置应用列表信息
     */
    public static GatewayAppInfoResp preSetapplist(String keyword, int pageSize, int pageNo)
            throws KDAPIGateWayException {
        // 接口编码
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_PRESETAPPLIST;

        // API_PARAM_CHECK
        if (pageNo <= 0) {
            // Non-positive paging values are replaced, not rejected: pageNo 0 becomes 1 and
            // pageSize -5 becomes 10, so the request always carries usable paging.
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 10;
        }

        // request body
        JSONObject requestBody = new JSONObject();
        // The keyword is added only when non-empty, so a null or empty keyword sends no filter
        // field.
        if (!StringUtils.isEmpty(keyword)) {
            requestBody.put("keyword", keyword);
        }
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        // 网关请求
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        // A null result from the header-less gatewayRequest overload becomes code -1.
        if(responseInfo == null){
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15",
                            ResSystemType.SERVICE.getType()),
                    apiType.getPath());
        }

        // 成功的话，返回数据至调用方法，异常直接抛出
        if (responseInfo.isSuccess() && responseInfo.getData() != null) {
            // The data is converted to a JSONObject and then bound to GatewayAppInfoResp, so it
            // must be a JSON object, not an array.
            JSONObject data = (JSONObject)JSONObject.toJSON(responseInfo.getData());
            return data.toJavaObject(GatewayAppInfoResp.class);
        } else {
            throw new KDAPIGateWayException(responseInfo.getErrcode(),responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 调用网关接口，根据预置应用创建应用信息
     *
     * @param appInfoList 应用信息列表
     * @return 创建的网关应用信息列表
     */
    public static List<AppCreateInfoResp> preCreateByPresetApp(List<AppInfo> appInfoList) throws KDAPIGateWayException {
        // 接口编码
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_CREATEBYPRESETAPP;

        // 校验
        if (appInfoList == null || appInfoList.isEmpty()) {
            // A null or empty list is rejected before the body is built, so the gateway is never
            // called with no applications.
            throw new KDAPIGateWayException(-1, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0",
                            ResSystemType.SERVICE.getType()),
                    apiType.getPath());
        }

        // request body
        JSONArray applications = new JSONArray();
        // Each AppInfo becomes one entry, and the array keeps the order of the input list.
        for (AppInfo appInfo : appInfoList) {
            JSONObject app = new JSONObject();
            app.put("presetApplicationId", appInfo.getPresetApplicationId());
            app.put("appExternalId", appInfo.getAppExternalId());
            // Times are optional: a value of 0 or below omits the key entirely. For example,
            // starTime 0 sends no starTime key, while expireTime 5000 is sent as is.
            if (appInfo.getStarTime() > 0) {
                app.put("starTime", appInfo.getStarTime());
            }
            if (appInfo.getExpireTime() > 0) {
                app.put("expireTime", appInfo.getExpireTime());
            }
            app.put("operator", appInfo.getOperator());

            applications.add(app);
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("applications", applications);

        // request
        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestBody, apiType);
        // A null response becomes code -1.
        if (response == null) {
            throw new KDAPIGateWayException(-1, "response is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15",
                            ResSystemType.SERVICE.getType()),
                    apiType.getPath());
        }

        if (response.isSuccess() && response.getData() != null) {
            // 结果 解密
            String res = JSON.toJSONString(response.getData());
            List<AppCreateInfoResp> appCreateInfoRespList = JSONArray.parseArray(res, AppCreateInfoResp.class);

            // An empty result list is an error even on a success response, so a returned list
            // always has at least one entry.
            if (appCreateInfoRespList == null || appCreateInfoRespList.isEmpty()) {
                throw new KDAPIGateWayException(response.getErrcode(), "appCreateInfoRespList is null",
                        ResManager.loadKDString("List为空", "APIGatewayHelper_23",
                                ResSystemType.SERVICE.getType()),
                        apiType.getPath());
            } else {
                // 解密appSecret
                String tenantSecret = HeaderManager.getTenantSecret();
                for (AppCreateInfoResp resp : appCreateInfoRespList) {
                    String appSecret = resp.getAppSecret();
                    // 跳过空的appSecret
                    if (StringUtils.isEmpty(appSecret)) {
                        // Entries without a secret are returned unchanged.
                        continue;
                    }

                    try {
                        // Decryption replaces the secret inside the same response object, so the
                        // returned list carries plaintext secrets. One failing entry aborts the
                        // whole call, even if earlier entries were already decrypted.
                        appSecret = AESUtil.decrypt16(appSecret, tenantSecret);
                        resp.setAppSecret(appSecret);
                    } catch (Exception e) {
                        throw new KDAPIGateWayException(-1,"",
                                String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9",
                                        ResSystemType.SERVICE.getType()), e.getMessage()),
                                apiType.getPath());
                    }
                }
            }

            return appCreateInfoRespList;
        } else {
            throw new KDAPIGateWayException(response.getErrcode(), response.getDescription(), response.getDescription_cn(), apiType.getPath());
        }
    }

}
