/*
 * Registers one preset-based third-party application with the API gateway and stores the result as
 * a third_app record. The outcome is a JSON object whose "result" is a Boolean and whose "message"
 * is empty on success or a localized error. syncThirdApp checks its arguments, then loads or
 * creates the third_app record by its number and fills it in memory. It asks APIGatewayHelper to
 * create the app and then to generate a token, and only after both calls succeed does it save the
 * record and, when absent, a matching xkopenthird_appsplit row. Every failure returns before any
 * save, and chkCreatedGatewayApp decides whether an existing record already carries gateway
 * credentials.
 */
package kd.bos.openapi.service.thirdapp.apigateway.manager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.service.thirdapp.apigateway.APIGatewayHelper;
import kd.bos.openapi.service.thirdapp.apigateway.common.KDAPIGateWayException;
import kd.bos.openapi.service.thirdapp.apigateway.enums.GatewayApiTypeEnum;
import kd.bos.openapi.service.thirdapp.apigateway.model.AppCreateInfoResp;
import kd.bos.openapi.service.thirdapp.apigateway.model.AppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * BOS网关下发云之家第三方应用的相关服务
 */
public class OpenApiAppServiceManager {

    /**
     * 根据预置应用创建第三方应用
     *
     * @param isCovered
     *            新增或覆盖标志
     * @param applicationId
     *            预置应用ID
     * @param appName
     *            第三方应用名称
     * @param appExternalCode
     *            第三方应用编码
     */
    public static JSONObject syncThirdApp(String applicationId, String appName, String appExternalCode,
        String description, boolean isCovered, String operator) {
        String errMsg = "";
        JSONObject result = new JSONObject();
        // Any empty code, preset id or name fails at once with a localized message; description
        // and operator may be empty.
        if (StringUtils.isEmpty(appExternalCode) || StringUtils.isEmpty(applicationId)
            || StringUtils.isEmpty(appName)) {
            result.put("result", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("\u53c2\u6570\u7a7a", "OpenApiAppServiceManager_0",
                ResSystemType.SERVICE.getType()));
            return result;
        }

        // The external code is matched against number, so a record found here is rewritten in
        // place rather than duplicated.
        QFilter filter = new QFilter("number", "=", appExternalCode);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("third_app", filter.toArray());
        if (dynamicObject != null) {//存在已经同步的应用
            //单次同步时存在重复同步，本次不做同步操作，返回错误信息，异常信息：应用编码“应用编码”已经存在，导入失败。
            String apptype = dynamicObject.getString("apptype");
            //批量同步时（覆盖：网关第三方应用，视为网关的第三方应用  覆盖：非网关第三方应用 不做覆盖处理）  新增：存在相同编码，提示错误
            if(!isCovered || (!StringUtils.isEmpty(apptype) && "1".equals(apptype) && chkCreatedGatewayApp(dynamicObject))){
                // The localized template is formatted with appExternalCode, and nothing has been
                // changed or saved at this point.
                errMsg = String.format(ResManager.loadKDString("\u5e94\u7528\u7f16\u7801\u201c%1$s\u201d\u5df2\u7ecf\u5b58\u5728\uff0c\u5bfc\u5165\u5931\u8d25\u3002",
                    "OpenApiAppServiceManager_1", ResSystemType.SERVICE.getType()), appExternalCode);
                result.put("result", Boolean.FALSE);
                result.put("message", errMsg);
                return result;
            }
        } else {
            // A new record gets its id here because the gateway request below sends the primary
            // key as appExternalId. The creator and the two "false" flags are set only for new
            // records, so an overwritten record keeps its own.
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("third_app");
            Long id = DB.genLongId("t_open_3rdapps");
            dynamicObject.set("id", id);
            dynamicObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicObject.set("isagencyuser", "false");
            dynamicObject.set("isenhancetoken", "false");
        }
        // These fields are written on both paths, so an overwritten record becomes a gateway app
        // (apptype "1", isgatewayapp, allowallapi) with status C and enable "1", whatever it held
        // before.
        dynamicObject.set("number", appExternalCode);
        dynamicObject.set("name", appName);
        dynamicObject.set("discription", description);
        dynamicObject.set("enable", "1");
        dynamicObject.set("status", "C");
        dynamicObject.set("isgatewayapp", Boolean.TRUE);
        dynamicObject.set("allowallapi", Boolean.TRUE);
        dynamicObject.set("apptype", "1"); // 1表示该应用类型是网关第三方应用
        dynamicObject.set("presetappid", applicationId);
        String userName = RequestContext.get().getUserName();

        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        AppInfo appInfo = new AppInfo();
        appInfo.setPresetApplicationId(applicationId);
        appInfo.setAppExternalId(dynamicObject.getPkValue().toString());
        // The context user name wins and operator is used only when it is empty. The chosen name
        // goes both into the create request and into token generation.
        if (StringUtils.isEmpty(userName)) {
            userName = operator;
        }
        appInfo.setOperator(userName);
        appInfo.setLastenabletime(null);
        appInfo.setLaststoptime(null);
        appInfoList.add(appInfo);
        try {
            // Exactly one AppInfo is sent, so only the first response element is read, and a null
            // or empty list fails with a fixed English message.
            List<AppCreateInfoResp> infoRespList = APIGatewayHelper.preCreateByPresetApp(appInfoList);
            if (infoRespList == null || infoRespList.isEmpty()) {
                result.put("result", Boolean.FALSE);
                result.put("message", "infoResps is null");
                return result;
            }
            AppCreateInfoResp resp = infoRespList.get(0);
            // A non-null errorMsg marks failure. Errcode 4656 gets a fixed localized explanation,
            // while any other code is reported with the gateway path, the code and description_cn
            // nested inside the per-app failure template.
            if (resp.getErrorMsg() != null) {
                int errCode = resp.getErrorMsg().getErrcode();
                if (errCode == 4656) {
                    String description_cn =
                        ResManager.loadKDString("\u5b58\u5728\u76f8\u540c\u201c\u7f16\u7801\u201d\u4e14\u5df2\u6ce8\u518c\u7684\u7b2c\u4e09\u65b9\u5e94\u7528\uff0c\u8bf7\u5220\u9664\u540e\u518d\u6267\u884c\u9884\u7f6e\u5e94\u7528\u540c\u6b65\u3002",
                            "OpenApiAppServiceManager_2", ResSystemType.SERVICE.getType());
                    errMsg = String.format(ResManager.loadKDString("\u5e94\u7528\u201c%1$s\u201d\u540c\u6b65\u5931\u8d25\uff0c\u5f02\u5e38\u4fe1\u606f\uff1a%2$s\u3002",
                        "OpenApiAppServiceManager_3", ResSystemType.SERVICE.getType()), appExternalCode,
                        description_cn);
                    result.put("result", Boolean.FALSE);
                    result.put("message", errMsg);
                    return result;
                }
                String description_cn = resp.getErrorMsg().getDescription_cn();
                String msgDetail =
                    String.format(ResManager.loadKDString("\u8c03\u7528\u7f51\u5173\u63a5\u53e3\u201c%1$s\u201d\u53d1\u751f\u9519\u8bef\uff1aerrcode\uff1a%2$s\uff0c errmessage\uff1a%3$s\u3002",
                        "OpenApiAppServiceManager_4", ResSystemType.SERVICE.getType()),
                        GatewayApiTypeEnum.ACGW_APP_CREATEBYPRESETAPP.getPath(), errCode, description_cn);
                errMsg = String.format(ResManager.loadKDString("\u5e94\u7528\u201c%1$s\u201d\u540c\u6b65\u5931\u8d25\uff0c\u5f02\u5e38\u4fe1\u606f\uff1a%2$s\u3002",
                    "OpenApiAppServiceManager_3", ResSystemType.SERVICE.getType()), appExternalCode,
                    msgDetail);
                result.put("result", Boolean.FALSE);
                result.put("message", errMsg);
                return result;
            }
            /* 外部应用的gatewayappid */
            dynamicObject.set("appkey", resp.getAppId());
            dynamicObject.set("appsecret", resp.getAppSecret());
            dynamicObject.set("gatewayappid", resp.getApplicationId());
            try {
                Tuple<String, String> tokenAndSecret =
                    APIGatewayHelper.appGenerateToken(resp.getAppSecret(), resp.getApplicationId(), userName);
                dynamicObject.set("identity", tokenAndSecret.item1);
                dynamicObject.set("appsecret", tokenAndSecret.item2);
                // This is reached only when both gateway calls succeeded. The split row uses the
                // same id and is inserted only when missing, so an existing split row keeps its
                // previous appkey, appsecret and identity.
                SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
                // 安全表中不存在时同时保存到安全表
                DynamicObject dynBysecret = QueryServiceHelper.queryOne("xkopenthird_appsplit", "id,appkey,appsecret,identity",
                        new QFilter("id", "=", dynamicObject.get("id")).toArray());
                if (dynBysecret == null) {
                    DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject("xkopenthird_appsplit");
                    dyn.set("id", dynamicObject.get("id"));
                    dyn.set("appkey", resp.getAppId());
                    dyn.set("appsecret", tokenAndSecret.item2);
                    dyn.set("identity", tokenAndSecret.item1);
                    SaveServiceHelper.save(new DynamicObject[] {dyn});
                }
                errMsg = "";
                result.put("result", Boolean.TRUE);
                result.put("message", errMsg);
                return result;
            } catch (KDAPIGateWayException e) {
                result.put("result", Boolean.FALSE);
                result.put("message", e.getCnMsg());
                return result;
            }
        } catch (KDAPIGateWayException e) {
            errMsg = String.format(ResManager.loadKDString("\u5e94\u7528\u201c%1$s\u201d\u540c\u6b65\u5931\u8d25\uff0c\u5f02\u5e38\u4fe1\u606f\uff1a%2$s\u3002",
                "OpenApiAppServiceManager_3", ResSystemType.SERVICE.getType()), appExternalCode,
                e.getCnMsg());
            result.put("result", Boolean.FALSE);
            result.put("message", errMsg);
            return result;
        }
    }

    /**
     * Returns true only when gatewayappid, appsecret and appkey are all non-empty. For example, a
     * record with gatewayappid and appsecret but an empty appkey returns false, which lets a
     * covering sync rewrite it.
     */
    private static boolean chkCreatedGatewayApp(DynamicObject dynamicObject) {
        String appId = dynamicObject.getString("gatewayappid");
        String secret = dynamicObject.getString("appsecret");
        String appkey =  dynamicObject.getString("appkey");
        if(!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appkey)
            && !StringUtils.isEmpty(secret) )
            return Boolean.TRUE;

        return Boolean.FALSE;
    }

}
