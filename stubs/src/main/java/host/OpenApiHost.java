/*
 * Stand-in for the host platform: the host example. It loads a setup file (request context,
 * system properties, seed rows, API models, permission grants, custom web services, calls) and
 * runs each call: an open-API request by URL through the service of that API's type and its
 * executeService, or an RPC call through InvokeServiceHelper. It prints each call and its result as JSON. A setup with
 * gateway preset apps and a tenant also starts the API gateway stand-in and points the code at it.
 */
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.openapi.api.ApiService;
import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.api.params.ApiAppendEntryRowsParam;
import kd.bos.openapi.api.params.ApiCustomParam;
import kd.bos.openapi.api.params.ApiDeleteEntryRowsParam;
import kd.bos.openapi.api.params.ApiDeleteParam;
import kd.bos.openapi.api.params.ApiMicroParam;
import kd.bos.openapi.api.params.ApiParam;
import kd.bos.openapi.api.params.ApiQueyParam;
import kd.bos.openapi.api.params.ApiSaveParam;
import kd.bos.openapi.api.params.ApiScriptParam;
import kd.bos.openapi.base.dataservice.OpenApiDataUtil;
import kd.bos.openapi.base.model.ApiModel;
import kd.bos.openapi.base.model.ApiResponseModel;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.service.custom.CustomApiServiceImpl;
import kd.bos.openapi.service.delete.DeleteApiServiceImpl;
import kd.bos.openapi.service.mservice.MicroApiServiceImpl;
import kd.bos.openapi.service.query.QueryApiServiceImpl;
import kd.bos.openapi.service.save.AppendEntryRowsApiServiceImpl;
import kd.bos.openapi.service.save.DeleteEntryRowsApiServiceImpl;
import kd.bos.openapi.service.save.SaveApiServiceImpl;
import kd.bos.openapi.service.script.ScriptApiServiceImpl;
import kd.bos.orm.DataStore;
import kd.bos.service.invoke.rpc.InvokeServiceHelper;
import kd.bos.service.webapi.CustomWebApiService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.EncryptUtils;

public class OpenApiHost {

    private static GatewayServer gateway;

    public static void main(String[] args) throws Exception {
        System.setProperty("host.log.quiet", "true");
        JSONObject setup = JSON.parseObject(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8), Feature.OrderedField);
        load(setup);
        for (Object call : setup.getJSONArray("calls")) {
            JSONObject out = new JSONObject(new LinkedHashMap<>());
            out.put("call", call);
            out.put("result", run((JSONObject) call));
            System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect));
        }
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Sets the request context, the system properties, the seed rows, the API models, the grants and the gateway. */
    public static void load(JSONObject setup) {
        context(setup.getJSONObject("context"));
        properties(setup.getJSONObject("properties"));
        JSONObject rows = setup.getJSONObject("rows");
        if (rows != null) {
            for (String formId : rows.keySet()) {
                for (Object row : rows.getJSONArray(formId)) {
                    DataStore.save(DataStore.fromMap(formId, (JSONObject) row));
                }
            }
        }
        JSONArray apis = setup.getJSONArray("apis");
        if (apis != null) {
            for (Object api : apis) {
                OpenApiDataUtil.putApiModel(((JSONObject) api).toJavaObject(ApiModel.class));
            }
        }
        JSONArray grants = setup.getJSONArray("grants");
        if (grants != null) {
            for (Object grant : grants) {
                PermissionServiceHelper.grant(((JSONObject) grant).getLongValue("userId"), ((JSONObject) grant).getString("formId"));
            }
        }
        JSONObject customServices = setup.getJSONObject("customServices");
        if (customServices != null) {
            for (String name : customServices.keySet()) {
                CustomWebApiService.register(name, customServices.getString(name));
            }
        }
        if (setup.containsKey("gateway")) {
            try {
                gateway(setup.getJSONObject("gateway"));
            } catch (Exception e) {
                throw new IllegalStateException("the gateway cannot start", e);
            }
        }
    }

    /**
     * Starts the gateway with the tenant's business id, secret and preset apps, and sets the gateway
     * host and the tenant's MC properties; with a sign, it also seeds the local copy of the tenant
     * secret (encrypted under the sign, the sign in the encrypted TENANTINFO parameter).
     */
    private static void gateway(JSONObject setup) throws Exception {
        if (gateway != null) {
            gateway.stop();
        }
        String tenantId = RequestContext.get().getTenantId();
        String businessId = setup.getString("businessId");
        String secret = setup.getString("tenantSecret");
        gateway = new GatewayServer(businessId, secret, setup.getJSONArray("presetApps").toJavaList(JSONObject.class));
        System.setProperty("xkopen.api.gcgw_host", gateway.url());
        System.setProperty(tenantId + "_zhid_" + tenantId, businessId);
        System.setProperty(tenantId + "_zhmy_" + tenantId, secret);
        String sign = setup.getString("sign");
        if (sign != null) {
            DataStore.save(DataStore.fromMap("xkopen_tenant_secret",
                Map.of("tenantid", businessId, "tenant_secret", GatewayServer.encrypt(secret, sign))));
            DataStore.save(DataStore.fromMap("openapi_gatewayparm",
                Map.of("number", "TENANTINFO", "parmvalue", EncryptUtils.encrypt("xkopen", "{\"sign\":\"" + sign + "\"}"))));
        }
    }

    private static void context(JSONObject context) {
        if (context == null) {
            return;
        }
        RequestContext rc = RequestContext.get();
        if (context.containsKey("accountId")) {
            rc.setAccountId(context.getString("accountId"));
        }
        if (context.containsKey("tenantId")) {
            rc.setTenantId(context.getString("tenantId"));
        }
        if (context.containsKey("userId")) {
            rc.setCurrUserId(context.getLongValue("userId"));
        }
        if (context.containsKey("userName")) {
            rc.setUserName(context.getString("userName"));
        }
        if (context.containsKey("userOpenId")) {
            rc.setUserOpenId(context.getString("userOpenId"));
        }
    }

    private static void properties(JSONObject properties) {
        if (properties != null) {
            for (String key : properties.keySet()) {
                if (properties.get(key) == null) {
                    System.clearProperty(key);
                } else {
                    System.setProperty(key, properties.getString(key));
                }
            }
        }
    }

    /** Runs one call; a call may first change the request context and the system properties. */
    public static Object run(JSONObject call) {
        context(call.getJSONObject("context"));
        properties(call.getJSONObject("properties"));
        try {
            if (call.containsKey("invoke")) {
                JSONArray args = call.getJSONArray("args");
                return InvokeServiceHelper.invokeJsonData(call.getString("appId"), call.getString("invoke"),
                    call.getString("method"), args == null ? "[]" : args.toJSONString());
            }
            return api(call);
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", e.getClass().getSimpleName());
            error.put("message", e.getMessage());
            if (e instanceof OpenApiException) {
                error.put("code", ((OpenApiException) e).getErrorCode());
            }
            return error;
        }
    }

    /** Sends an open-API request through the service of the API's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object api(JSONObject call) {
        ApiModel model = OpenApiDataUtil.getApiModelFromCache(call.getString("api"));
        Object data = call.get("data");
        ApiService service;
        ApiParam param;
        switch (model.getType()) {
            case "query":
                ApiQueyParam query = new ApiQueyParam();
                query.setSelectSet(new LinkedHashSet<>());
                for (ApiResponseModel response : model.getResponseList()) {
                    query.getSelectSet().add(response.getProp());
                }
                query.setPageNo(call.getIntValue("pageNo") > 0 ? call.getIntValue("pageNo") : 1);
                query.setPageSize(call.getIntValue("pageSize") > 0 ? call.getIntValue("pageSize") : 10);
                query.setDyObjResult(call.getBooleanValue("dyObjResult"));
                param = query;
                service = new QueryApiServiceImpl();
                break;
            case "save":
                ApiSaveParam save = new ApiSaveParam();
                save.setDataList(records(data));
                save.setInputParam(JSON.toJSONString(data));
                save.setOptionsMap(call.getObject("options", Map.class));
                param = save;
                service = new SaveApiServiceImpl();
                break;
            case "delete":
                ApiDeleteParam delete = new ApiDeleteParam();
                if (call.containsKey("options")) {
                    delete.setOptionsMap(call.getObject("options", Map.class));
                }
                param = delete;
                service = new DeleteApiServiceImpl();
                break;
            case "appendEntryRows":
                ApiAppendEntryRowsParam append = new ApiAppendEntryRowsParam();
                append.setDataList(records(data));
                param = append;
                service = new AppendEntryRowsApiServiceImpl();
                break;
            case "deleteEntryRows":
                ApiDeleteEntryRowsParam deleteRows = new ApiDeleteEntryRowsParam();
                deleteRows.setDataList(records(data));
                param = deleteRows;
                service = new DeleteEntryRowsApiServiceImpl();
                break;
            case "micro":
                ApiMicroParam micro = new ApiMicroParam();
                micro.setAppId(model.getAppRealId());
                micro.setClassName(model.getClassName());
                micro.setMethodName(model.getMethodName());
                micro.setReqjson(JSON.toJSONString(data));
                param = micro;
                service = new MicroApiServiceImpl();
                break;
            case "script":
                param = new ApiScriptParam();
                service = new ScriptApiServiceImpl();
                break;
            case "custom":
                param = new ApiCustomParam();
                service = new CustomApiServiceImpl();
                break;
            default:
                throw new IllegalArgumentException("unknown API type " + model.getType());
        }
        if (!"save".equals(model.getType())) {
            param.setFormId(model.getFormId());
            param.setPlugins(model.getApiPlugin());
            param.setPluginOriginTypeMap(model.getPluginOriginTypeMap());
        }
        ServiceApiData serviceApiData = new ServiceApiData();
        serviceApiData.setUrl(model.getUrl());
        serviceApiData.setAppId(model.getAppRealId());
        serviceApiData.setApiId(model.getId());
        serviceApiData.setDesensitize(model.isDesensitize());
        OpenApiRequest request = new OpenApiRequest();
        request.setServiceApiData(serviceApiData);
        request.setData(data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>());
        request.setRequestHeaders(call.containsKey("headers") ? call.getObject("headers", Map.class) : new LinkedHashMap<>());
        request.setHttpRequestUrl("/kapi/v2" + model.getUrl());
        param.setRequest(request);
        return service.executeService(param);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> records(Object data) {
        List<Map<String, Object>> records = new ArrayList<>();
        Object list = data instanceof Map ? ((Map<String, Object>) data).get("data") : data;
        for (Object record : (List<Object>) list) {
            records.add((Map<String, Object>) record);
        }
        return records;
    }
}
