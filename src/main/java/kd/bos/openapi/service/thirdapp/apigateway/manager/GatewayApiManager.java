/*
 * Sends JSON requests to an API gateway and records each call. getGatewayServerUrl picks the base
 * host. In global mode it reads the openapi_gatewayparm row GATEWAY_SERVER_GLOBAL_URL. Otherwise
 * it tries a tenant-prefixed system property, then the plain property, then the GATEWAY_SERVER_URL
 * row. The body-only gatewayRequest gets the business ID and tenant secret through HeaderManager,
 * builds signed headers, and hands off to the header overload. That overload posts to host plus
 * path and deserializes the reply. Failures come back as a GatewayResponseInfo with a negative
 * errcode rather than as exceptions.
 */
package kd.bos.openapi.service.thirdapp.apigateway.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.service.thirdapp.apigateway.common.CallRecordUtil;
import kd.bos.openapi.service.thirdapp.apigateway.common.KDAPIGateWayException;
import kd.bos.openapi.service.thirdapp.apigateway.enums.GatewayApiTypeEnum;
import kd.bos.openapi.service.thirdapp.apigateway.model.GatewayResponseInfo;
import kd.bos.openapi.service.thirdapp.apigateway.utils.GatewayUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.StringUtils;

/**
 * 网关API管理器
 *
 */
public class GatewayApiManager {

	private static Log logger = LogFactory.getLog(GatewayApiManager.class);

	/**
	 * Keys under which getLogInfo stores the request body, the request headers and the serialized
	 * response in the call-record map.
	 */
	private static final String KEY_REQUEST = "request_paremter";
	private static final String KEY_REQUEST_HEADER = "request_header";
	private static final String KEY_REPONSE = "reponse_result";
	public static final String OPENAPI_GATEWAYPARM = "openapi_gatewayparm";
	public static final String PARMVALUE = "parmvalue";

	/**
	 * GCGW_HOST is the system property that getGatewayServerUrl reads for the gateway host, both
	 * alone and prefixed with the tenant ID.
	 */
	private static final String GCGW_HOST = "xkopen.api.gcgw_host";
	private static final String GCGW_HOST_STATAPI = "xkopen.api.gcgw_host_statapi";
	private static final String GCGW_HOST_GLOBAL = "xkopen.api.gcgw_host_global";
	private static final String GCGW_HOST_STATAPI_GLOBAL = "xkopen.api.gcgw_host_statapi_global";

	/**
	 * Values of the number column looked up in openapi_gatewayparm; getGatewayServerUrl matches
	 * GATEWAY_SERVER_URL and GATEWAY_SERVER_GLOBAL_URL.
	 */
	private static final String GATEWAY_SERVER_URL = "GATEWAY_SERVER_URL";
	private static final String GATEWAY_STATAPI_URL = "GATEWAY_STATAPI_URL";
	private static final String GATEWAY_SERVER_GLOBAL_URL = "GATEWAY_SERVER_GLOBAL_URL";
	private static final String GATEWAY_STATAPI_GLOBAL_URL = "GATEWAY_STATAPI_GLOBAL_URL";

	/**
	 * Returns the base URL that gatewayRequest puts in front of each API path. In global mode the
	 * result is empty when the row is absent. In the other branch it may be null or empty when no
	 * source has a value.
	 */
	public static String getGatewayServerUrl() {
		boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
		if (isGlobalGateway) {
			String gcgw_host = "";
			DynamicObject gatewayParm = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, PARMVALUE,
					new QFilter[] { new QFilter("number", "=", GATEWAY_SERVER_GLOBAL_URL) });
			// A missing row or null value leaves the host empty; global mode never falls back to
			// the system properties.
			if (gatewayParm != null && gatewayParm.getString(PARMVALUE) != null) {
				gcgw_host = gatewayParm.getString(PARMVALUE);
			}
			logger.info("GATEWAY_SERVER_GLOBAL_URL_LOCAL:{}", gcgw_host);
			return gcgw_host;
		}
		String tenantId = RequestContext.get().getTenantId();
		// Example: tenant t1 gives the property name t1_xkopen.api.gcgw_host, which takes priority
		// over the cluster-wide xkopen.api.gcgw_host.
		String key = String.format("%1$s_%2$s", tenantId, GCGW_HOST);
		String gcgw_host = System.getProperty(key);
		logger.info("GATEWAY_SERVER_URL_TENANT:{}:{}", key, gcgw_host);
		if (StringUtils.isNotEmpty(gcgw_host)) {
			return gcgw_host;
		}

		gcgw_host = System.getProperty(GCGW_HOST);
		logger.info("GATEWAY_SERVER_URL_MC_CLUSTER:{}:{}", GCGW_HOST, gcgw_host);
		if (StringUtils.isNotEmpty(gcgw_host)) {
			return gcgw_host;
		}

		// Last fallback. If this row is absent, gcgw_host keeps whatever null or empty value the
		// property lookup left.
		DynamicObject gatewayParm = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM,
				PARMVALUE,
				new QFilter[] { new QFilter("number", "=", GATEWAY_SERVER_URL) });
		if (gatewayParm != null && gatewayParm.get(PARMVALUE) != null) {
			gcgw_host = gatewayParm.getString(PARMVALUE);
		}
		logger.info("GATEWAY_SERVER_URL_LOCAL:{}", gcgw_host);
		return gcgw_host;
	}

	/**
	 * Posts requestBody with the given headers to the gateway URL for apiType and returns the
	 * parsed reply. Headers are sent as passed, so any signing is the caller's job.
	 */
	public static GatewayResponseInfo gatewayRequest(Map<String, String> requestHeader, JSONObject requestBody,
			GatewayApiTypeEnum apiType) {
		GatewayResponseInfo responseInfo = new GatewayResponseInfo();
		// -999 marks a call that produced no usable gateway reply. It is replaced only when a
		// non-empty reply is deserialized below.
		responseInfo.setErrcode(-999);
		responseInfo.setApiType(apiType);

		String apiPath = apiType.getPath();
		// An empty path returns before any network call and, unlike the later failures, writes no
		// call record.
		if (StringUtils.isEmpty(apiPath)) {
			responseInfo.setDescription_cn(ResManager.loadKDString("API请求路径配置空", "GatewayApiManager_0",
					ResSystemType.SERVICE.getType()));
			return responseInfo;
		}
		// No separator is inserted: host H and path /p give H/p.
		String reqUrl = String.format("%s%s", getGatewayServerUrl(), apiPath);
		String httpResult = null;

		try {
			// The fastjson object is turned back into its JSON text and parsed into a plain map,
			// the body form passed to HttpClientUtils.postAppJson.
			Map<String, Object> bodyInfo = (Map<String, Object>) JSON.parse(requestBody.toJSONString());
			httpResult = HttpClientUtils.postAppJson(reqUrl, requestHeader, bodyInfo, 10000, 30000);
		} catch (Exception e) {
			// On any caught exception, its message goes into description_cn, errcode stays -999
			// and a call record is still written.
			responseInfo.setDescription_cn(String.format(
					ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5",
							ResSystemType.SERVICE.getType()), e.getMessage()));
			getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
			return responseInfo;
		}
		// A null or empty gateway reply counts as a failure with errcode -999.
		if (StringUtils.isEmpty(httpResult)) {
			responseInfo.setDescription_cn(ResManager.loadKDString("网关API返回null", "GatewayApiManager_2",
					ResSystemType.SERVICE.getType()));
			getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
			return responseInfo;
		}
		logger.error("reqUrl={}\r\nrequestBody={}\r\nhttpResult={}", reqUrl,
				requestBody.toJSONString(), httpResult);

		// The deserialized reply replaces the placeholder object, so errcode and descriptions now
		// come from the gateway; apiType is set again on the new object. A reply that is not JSON,
		// such as an HTML error page, keeps errcode -999 with the parse error in description_cn.
		try {
			responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
		} catch (Exception e) {
			responseInfo.setDescription_cn(String.format(
					ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5",
							ResSystemType.SERVICE.getType()), e.getMessage()));
		}
		responseInfo.setApiType(apiType);
		getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
		return responseInfo;
	}

	/**
	 * Adds signed headers built from the stored business ID and tenant secret, then calls the
	 * header overload. errcode -1 means the credential lookup threw and -2 means a value came back
	 * empty. Both return without a call record.
	 */
	public static GatewayResponseInfo gatewayRequest(JSONObject requestBody, GatewayApiTypeEnum apiType) {
		GatewayResponseInfo responseInfo = new GatewayResponseInfo();
		responseInfo.setErrcode(-999);
		responseInfo.setApiType(apiType);

		String apiPath = apiType.getPath();
		if (StringUtils.isEmpty(apiPath)) {
			responseInfo.setDescription_cn(ResManager.loadKDString("API请求路径配置空", "GatewayApiManager_0",
					ResSystemType.SERVICE.getType()));
			return responseInfo;
		}
		String businessID = null;
		String tenantSecret = null;
		try {
			businessID = HeaderManager.getBusinessID();
			tenantSecret = HeaderManager.getTenantSecret();
		} catch (KDAPIGateWayException ex) {
			logger.error(ex);
			responseInfo.setErrcode(-1);
			responseInfo.setDescription(ResManager.loadKDString("租户ID、租户密钥获取异常", "GatewayApiManager_7",
					ResSystemType.SERVICE.getType()));
			responseInfo.setDescription_cn(responseInfo.getDescription());
			return responseInfo;
		}

		logger.info("businessID:{}", businessID);
		if ((StringUtils.isEmpty(businessID)) || (StringUtils.isEmpty(tenantSecret))) {
			responseInfo.setErrcode(-2);
			responseInfo.setDescription(ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "GatewayApiManager_3",
					ResSystemType.SERVICE.getType()));
			responseInfo.setDescription_cn(responseInfo.getDescription());
			return responseInfo;
		}

		// If header creation throws, the error is only logged and the request still goes out with
		// an empty header map.
		Map<String, String> requestHeader = new HashMap<>();
		try {
			String accountId = RequestContext.get().getAccountId();
			requestHeader = HeaderManager.createRequestHeader(accountId);
		} catch (Exception e) {
			logger.error(e);
		}

		return gatewayRequest(requestHeader, requestBody, apiType);
	}

	/**
	 * Builds one call record and passes it to CallRecordUtil.getRecord. requestBodyStr is used
	 * only when requestBody is null. Any exception is logged and swallowed, so record keeping
	 * never changes the gateway result.
	 */
	public static void getLogInfo(String url, Map<String, String> heads, JSONObject requestBody, String requestBodyStr,
			GatewayApiTypeEnum apiType, GatewayResponseInfo responseInfo) {
		try {
			Map<String, Object> strMap = new HashMap<>();
			String header = "";
			if ((heads != null) && (!heads.isEmpty())) {
				header = heads.toString();
			}
			strMap.put(KEY_REQUEST_HEADER, header);
			String jsonString;
			if (requestBody != null) {
				jsonString = JSON.toJSONString(requestBody);
			} else {
				jsonString = requestBodyStr;
			}
			String responseData = JSON.toJSONString(responseInfo);

			RequestContext requestContext = RequestContext.get();
			String userName = requestContext.getUserName();

			// Long request text is cut to a fixed-length prefix so the stored record stays
			// bounded; empty text is stored as the literal string null.
			if (StringUtils.isEmpty(jsonString)) {
				strMap.put(KEY_REQUEST, "null");
			} else if ((StringUtils.isNotEmpty(jsonString)) && (jsonString.length() > 1000)) {
				strMap.put(KEY_REQUEST, jsonString.substring(0, 999));
			} else {
				strMap.put(KEY_REQUEST, jsonString);
			}

			// The serialized response is handled the same way, with a larger length limit.
			if (StringUtils.isEmpty(responseData)) {
				strMap.put(KEY_REPONSE, "null");
			} else if ((StringUtils.isNotEmpty(responseData)) && (responseData.length() > 2000)) {
				strMap.put(KEY_REPONSE, responseData.substring(0, 1999));
			} else {
				strMap.put(KEY_REPONSE, responseData);
			}
			strMap.put("request_url", url);
			strMap.put("username", userName);
			strMap.put("opname", apiType.getName());
			// status is taken from isSuccess() on the final response object, whether it is the
			// placeholder or the gateway's reply.
			strMap.put("status", responseInfo.isSuccess());

			CallRecordUtil.getRecord(strMap);
		} catch (Exception e) {
			logger.error("保存日志记录失败。", e);
		}
	}
}
